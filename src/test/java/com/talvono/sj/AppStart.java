/*
 * Launches MainActivity under Robolectric, follows each activity it starts for a fixed time, and
 * saves the last one's screen as a PNG. Before launch it stores the backend base URL in the
 * webconfig preferences under url and grants the permissions up front. After the loop it draws the
 * window and any showing popup into one bitmap.
 */
package com.talvono.sj;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host: Robolectric runs the launcher against the running backend stand-in
 * (-Dstandin.url, default http://127.0.0.1:8880) and saves what shows as target/screen.png.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("webconfig", 0).edit()
                .putString("url", System.getProperty("standin.url", "http://127.0.0.1:8880")).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 100 rounds of 50 ms looper time and 20 ms real sleep: 5 s of posted work, with 2 s of
        // wall time for network threads to answer.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null) {
                // The started intent names its class; building the activity with that intent hands
                // it the extras.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(type, next).setup().get();
            }
        }
        View root = shown.getWindow().getDecorView();
        // Sized from the laid-out decor view, so setup must have given it a non-zero size.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            View content = popup.getContentView();
            // The popup is centred over the screen, whatever position the app gave it.
            canvas.translate((root.getWidth() - content.getWidth()) / 2f, (root.getHeight() - content.getHeight()) / 2f);
            content.draw(canvas);
        }
        // Relative to the working directory; target must already exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen of " + shown.getClass().getSimpleName() + " saved as target/screen.png");
    }
}
