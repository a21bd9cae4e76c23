package com.talvono.sj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import myclass.DBOpenHelper;
import myclass.Util;
import util.RequestManager;
import standin.Backend;

/** Runs each test against a fresh backend stand-in, with the app pointed at it and its permissions granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("webconfig", 0).edit().putString("url", backend.url()).commit();
        Field lastClick = Util.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -10000); // a new app process remembers no earlier tap
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Requests still on their way fail once the stand-in stops; their replies land in this test, not in the next one's start. */
    @After
    public void stopBackend() throws Exception {
        backend.stop();
        Field client = RequestManager.class.getDeclaredField("client");
        client.setAccessible(true);
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) client.get(RequestManager.getInstance(app))).dispatcher();
        waitUntil(() -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds (replies arrive from the stand-in on other threads). A condition
     * that throws, as one looking into a list that is being filled again may, counts as not holding yet.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            RuntimeException thrown = null;
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException | AssertionError e) {
                thrown = e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
            }
            if (System.currentTimeMillis() > end) {
                if (thrown != null) {
                    throw thrown;
                }
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets replies that are on their way arrive. */
    protected static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent waitForStart(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The consent row that the start popup's 同意 writes. */
    protected void agreed() {
        new DBOpenHelper(app).getWritableDatabase().execSQL("insert into checkstart (id,name,img,type) values (?,?,?,?)", new Object[]{"1", "", "", ""});
    }

    /** The account that a login saves, as the next start finds it. */
    protected void savedAccount(String uid, String pass) {
        app.getSharedPreferences("userInfo", 0).edit().putString("uid", uid).putString("pass", pass).commit();
    }

    /** Starts the app as a logged-in merchant does: the launcher checks the saved account and opens the home shell. */
    protected IndexActivity startLoggedIn() {
        agreed();
        savedAccount("101", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent index = waitForStart(main);
        return Robolectric.buildActivity(IndexActivity.class, index).setup().get();
    }

    protected JsonObject merchant() {
        return backend.state.getAsJsonArray("accounts").get(0).getAsJsonObject();
    }
}
