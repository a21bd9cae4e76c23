package myclass;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

public class Util {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static ProgressDialog progressDialog;
    private static long lastClickTime = -10000;

    // True when called again within 500 ms of the last accepted click.
    public static boolean isFastDoubleClick() {
        long time = SystemClock.uptimeMillis();
        long diff = time - lastClickTime;
        if (0 < diff && diff < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    // One waiting dialog at a time; a new one replaces the old.
    public static void showDialog(Context context, String title, String msg) {
        dismiss();
        progressDialog = ProgressDialog.show(context, title, msg, true, true);
    }

    // Safe from any thread and when no dialog is shown.
    public static void dismisDialog() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    private static void dismiss() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone
            }
            progressDialog = null;
        }
    }

    public static String EditTextStr(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static void alertdialog(Context context, String title, String msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
    }
}
