package com.talvono.sj;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gh.ts.GhNoticeService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.com.cctest.view.XListView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fragment.OrderFragment;

/** Helpers of the order screens' tests: the lists' rows, the confirm popup, pulling and paging, the stand-in's orders.
 * The screen is tall, so that every row of a page of ten is laid out. */
@Config(qualifiers = "w400dp-h6000dp")
public abstract class OrderScreens extends StandInTest {

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    protected static OrderFragment ordersTab(IndexActivity home) {
        home.findViewById(R.id.llay_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(home, OrderFragment.class);
    }

    /** The order rows the list shows (header and footer left out). */
    protected static List<View> rows(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_identity) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The "#daycode" labels of the rows shown. */
    protected static List<String> codes(ListView list) {
        List<String> codes = new ArrayList<>();
        for (View row : rows(list)) {
            codes.add(text(row, R.id.tv_identity));
        }
        return codes;
    }

    protected View row(ListView list, String daycode) {
        for (View row : rows(list)) {
            if (text(row, R.id.tv_identity).equals("#" + daycode)) {
                return row;
            }
        }
        throw new AssertionError("no row #" + daycode + " in " + codes(list));
    }

    protected static void waitForRows(ListView list, int count) {
        try {
            waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() - 2 == count
                    && rows(list).size() == count);
        } catch (AssertionError e) {
            throw new AssertionError("rows " + (list.getAdapter().getCount() - 2) + " shown " + codes(list) + " h=" + list.getHeight());
        }
    }

    /** A user's tap on a button that drops a second tap within 500 ms (myclass.Util.isFastDoubleClick). */
    protected static void tap(View button) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        button.performClick();
    }

    /** Answers the shown confirm popup (ali_orderitem1) with its confirm button. */
    protected PopupWindow confirm(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertTrue(text(popup.getContentView(), R.id.title).equals(title));
        popup.getContentView().findViewById(R.id.sure).performClick();
        return popup;
    }

    /** Drags the list down past its header and lets go, as a pull-to-refresh does; the screens reload 2 s later. */
    protected static void pull(XListView list) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {20, 40, 400, 1200};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, ys[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 1200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    /** Taps the list's "load more" footer; the screens ask for the next page 2 s later. */
    protected static void loadMore(XListView list) {
        settle(); // a screen asks for page 1 more than once as it opens; a user's tap comes after those replies
        assertTrue(list.mFooterView.mContentView.getVisibility() == View.VISIBLE);
        list.mFooterView.mContentView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    protected <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = waitForStart(from);
        assertTrue(next.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Starts the app on a phone whose system MainActivity registers push for (it then starts the notice service). */
    protected IndexActivity startLoggedInOnVendorPhone() {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Redmi");
        return startLoggedIn();
    }

    /** Runs the notice service MainActivity started: it polls the stand-in and tells IndexActivity what changed. */
    protected ServiceController<GhNoticeService> runNoticeService() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(GhNoticeService.class.getName())) {
                return Robolectric.buildService(GhNoticeService.class, started).create();
            }
        }
        throw new AssertionError("GhNoticeService was not started");
    }

    protected JsonObject order(String id) {
        for (JsonElement e : backend.state.getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    protected String field(String id, String key) {
        synchronized (backend.state) {
            return order(id).get(key).getAsString();
        }
    }

    /** Adds copies of an order under new ids and day codes to the stand-in's state. */
    protected void copyOrder(String id, int copies) {
        synchronized (backend.state) {
            for (int i = 1; i <= copies; i++) {
                JsonObject copy = order(id).deepCopy();
                copy.addProperty("id", id + "-" + i);
                copy.addProperty("daycode", "9" + i);
                backend.state.getAsJsonArray("orders").add(copy);
            }
        }
    }

    protected void setField(String id, String key, String value) {
        synchronized (backend.state) {
            order(id).addProperty(key, value);
        }
    }

    protected static void searchFor(Activity search, String phone) {
        ((EditText) search.findViewById(R.id.et_search)).setText(phone);
        search.findViewById(R.id.tv_search).performClick();
    }

    protected static String shown(View root, int id) {
        TextView v = root.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }
}
