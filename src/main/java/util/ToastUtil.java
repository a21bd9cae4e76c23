/*
 * Lets any thread show a toast by posting it to a main-looper handler, so the toast appears on a
 * later loop pass, never during the call.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showToastByThread(Context context, String msg) {
        showToastByThread(context, msg, Toast.LENGTH_SHORT);
    }

    // Shows on the main looper, whatever thread calls.
    public static void showToastByThread(final Context context, final String msg, final int duration) {
        // A null context shows nothing rather than failing later on the main thread.
        if (context == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }
}
