/*
 * Robolectric tests for the home screen's settings tab and every screen it opens: shop details,
 * shop type, status and opening hours, delivery slots, delivery details and fees, self-pickup,
 * password, logout, agreements and the update check. openSettings starts the launcher with a saved
 * account, builds the home from the intent it starts, and switches to the tab. open() taps a row,
 * pauses the home and builds the recorded next activity, and backToTab resumes the home so that
 * the tab reloads the shop. Most checks read the backend's state JSON after a save. calls() wraps
 * a backend action to count how often it is requested.
 */
package com.talvono.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorbetec.ziti.SettingZitiActivity;
import com.lorbetec.ziti.SettingZitiInstroActivity;
import com.lorbetec.ziti.SettingZitiTimeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fragment.SettingFragment;
import standin.Backend;

public class SettingsTest extends StandInTest {
    /**
     * Holds the home of the current test; open() and backToTab drive its lifecycle.
     */
    private ActivityController<IndexActivity> home;
    /**
     * Every home built in a test, so that each one is closed afterwards.
     */
    private final List<ActivityController<IndexActivity>> homes = new ArrayList<>();

    /** Closes the home shells, so that they leave the event bus. */
    @After
    public void closeHomes() {
        for (ActivityController<IndexActivity> h : homes) {
            // Each controller goes through pause, stop and destroy in that order.
            h.pause().stop().destroy();
        }
    }

    // ---- helpers ----

    private MainActivity loggedInStart() {
        // Both stored settings are in place before MainActivity is built, so its start-up finds a
        // saved login.
        agreed();
        savedAccount("101", "123456");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the app with the saved merchant account and opens the 设置 tab once it shows the shop. */
    private View openSettings() {
        // waitForStart returns the intent the launcher starts; the home is built from it.
        home = startHome(waitForStart(loggedInStart()));
        tap(home.get().findViewById(R.id.llay_setting));
        // The tab loads the shop asynchronously, so the test waits until the tab exists and shows
        // the seeded shop name.
        waitUntil(() -> tab() != null && text(tab(), R.id.tv_shop_name).equals("红运小厨"));
        return tab();
    }

    /** The view of the 设置 tab (other tabs use some of the same ids). */
    private View tab() {
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) {
                // Returns the tab's current view, which changes if the fragment's view is rebuilt,
                // so callers ask again rather than keep the old view.
                return f.getView();
            }
        }
        return null;
    }

    private ActivityController<IndexActivity> startHome(Intent intent) {
        ActivityController<IndexActivity> h = Robolectric.buildActivity(IndexActivity.class, intent).setup();
        homes.add(h);
        return h;
    }

    /** The last alert showing with this title, or null. */
    private static AlertDialog shownAlert(String title) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The loop keeps going past a match, so the last showing alert with this title wins.
            // String.valueOf turns a missing title into "null" instead of failing.
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()))) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    private static String alert(String title) {
        AlertDialog d = shownAlert(title);
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Taps a row of the tab and runs the screen it opens (the home shell pauses meanwhile). */
    private <T extends Activity> T open(int id, Class<T> type) {
        tap(tab().findViewById(id));
        // Pausing the home mirrors what happens when the next screen comes to the front. The later
        // resume is what makes the tab reload.
        home.pause();
        return start(home.get(), type);
    }

    private static <T extends Activity> T start(Activity from, Class<T> type) {
        // Takes only the next recorded intent and fails if it names another class, or with a null
        // pointer error if nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Back on the tab, which reloads the shop; waits for the reloaded text. */
    private void backToTab(int id, String expected) {
        home.resume();
        // The reload is asynchronous, so the test waits for the expected text instead of reading
        // it at once.
        waitUntil(() -> text(tab(), id).equals(expected));
    }

    private JsonObject shop() {
        // The tests treat the first shop in the backend as the logged-in merchant's shop.
        return backend.state.getAsJsonArray("shops").get(0).getAsJsonObject();
    }

    /** Counts the calls of an action on the stand-in. */
    private int[] calls(String action) {
        int[] n = {0};
        Backend.Action real = backend.actions.get(action);
        // The wrapper must be installed before the screen sends its request; for example, the
        // auto-accept test wraps the action before opening the tab. Failed calls still count,
        // because the original action runs after the increment.
        backend.actions.put(action, r -> {
            n[0]++;
            return real.run(r);
        });
        return n;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** A tap a second after the last one (the screens ignore a second tap within 500 ms). */
    private static void tap(View v) {
        // This moves the system clock rather than idling the looper, so the screens' 500 ms guard
        // sees a fresh tap, but no posted work runs first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
    }

    private static void headerRight(Activity a) {
        // The header's right-hand action is the first child of llay_more.
        tap(((ViewGroup) a.findViewById(R.id.llay_more)).getChildAt(0));
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Picks a time in the picker the tap opened. */
    private static void pickTime(View cell, int hour, int minute) {
        tap(cell);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // updateTime sets the picker before the positive button confirms it, so the screen
        // receives exactly this hour and minute.
        picker.updateTime(hour, minute);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void layout(View v) {
        // List and grid views create their child rows only during layout, so without this,
        // getChildAt would return null. The 4000-pixel height leaves room for every row.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    private static String choices(JsonObject shop) {
        StringBuilder sb = new StringBuilder();
        // Concatenates each slot's choice in order, for example "011110110" for nine slots.
        for (JsonElement e : shop.getAsJsonArray("pstimes")) sb.append(e.getAsJsonObject().get("choice").getAsString());
        return sb.toString();
    }

    private static String costs(JsonObject shop) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : shop.getAsJsonArray("psfees")) l.add(e.getAsJsonObject().get("cost").getAsString());
        // Joins the fee costs in row order with commas, for example "3,6,8.5".
        return String.join(",", l);
    }

    private static String served(WebView web) {
        // The data last given to loadDataWithBaseURL, or null while nothing has been loaded.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    // ---- shop information ----

    @Test
    public void tabShowsTheShopAndSavesAnEditedField() {
        View tab = openSettings();
        assertEquals("0571-88886666", text(tab, R.id.tv_order_phone));
        assertEquals("杭州市西湖区文三路100号", text(tab, R.id.tv_shop_address));
        assertEquals("本店满20元起送，欢迎光临！", text(tab, R.id.tv_shop_notice));
        assertEquals("家常川菜，现点现炒，十年老店。", text(tab, R.id.tv_shop_desc));
        assertEquals("中式快餐,川湘菜", text(tab, R.id.tv_shop_type));
        assertEquals("400-800-1234", text(tab, R.id.tv_shop_modify2));

        SettingInformationChangeActivity edit = open(R.id.rlay_shop_notice, SettingInformationChangeActivity.class);
        assertEquals("店铺公告", text(edit, R.id.tv_title));
        assertEquals("本店满20元起送，欢迎光临！", text(edit, R.id.et_information));
        // The notice contains & and #, so the check shows that these characters are stored
        // unchanged.
        type(edit, R.id.et_information, "满30减5 & 免配送费 #周末");
        headerRight(edit);
        waitUntil(edit::isFinishing);
        // The save has reached the backend by the time the edit screen finishes.
        assertEquals("满30减5 & 免配送费 #周末", shop().get("notice_info").getAsString());
        backToTab(R.id.tv_shop_notice, "满30减5 & 免配送费 #周末");
    }

    @Test
    public void autoAcceptSavesTheSwitchButNotTheLoadedState() {
        // Auto-accept is turned on in the backend before the tab loads, so the toggle starts
        // checked.
        shop().addProperty("is_autopreceipt", "1");
        int[] saves = calls("editautopreceipt");
        View tab = openSettings();
        ToggleButton toggle = tab.findViewById(R.id.automatic_receipt);
        assertTrue(toggle.isChecked());
        settle();
        // Setting the toggle from the loaded shop sends no save.
        assertEquals(0, saves[0]);

        tap(toggle);
        waitUntil(() -> "0".equals(shop().get("is_autopreceipt").getAsString()));
        assertEquals(1, saves[0]);
        // Switching to another tab and back re-shows the toggle as off, without a second save.
        tap(home.get().findViewById(R.id.llay_processed));
        tap(home.get().findViewById(R.id.llay_setting));
        settle();
        assertFalse(toggle.isChecked());
        assertEquals(1, saves[0]);
    }

    @Test
    public void aNewTabViewAndFailedSavesOnTheTabAndShopTypeAreHandled() {
        View tab = openSettings();
        Fragment setting = null;
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) setting = f;
        }
        // Detaching and attaching the fragment rebuilds its view, so tab() now returns a new view.
        // The later steps reach the rebuilt view only through tab().
        home.get().getSupportFragmentManager().beginTransaction().detach(setting).commitNow();
        home.get().getSupportFragmentManager().beginTransaction().attach(setting).commitNow();
        assertTrue(tab() != tab);

        ShopTypeActivity types = open(R.id.rlay_shop_type, ShopTypeActivity.class);
        ListView list = types.findViewById(R.id.lv_type);
        waitUntil(() -> list.getAdapter().getCount() == 5);
        backend.stop();
        headerRight(types);
        // A failed type save shows the network toast and keeps the screen open.
        waitForToast("网络错误，请稍后重试");
        assertFalse(types.isFinishing());

        ShadowToast.reset();
        // Resuming makes the rebuilt tab reload the shop, which fails with the same toast.
        home.resume(); // the tab reloads the shop; the other tabs' failures show their own words too
        waitUntil(() -> ShadowToast.showedToast("网络错误，请稍后重试"));
        settle();
        ShadowToast.reset();
        // The auto-accept switch on the rebuilt view also reports the failed save.
        tap(tab().findViewById(R.id.automatic_receipt));
        waitUntil(() -> ShadowToast.showedToast("网络错误，请稍后重试"));
    }

    // ---- shop type ----

    @Test
    public void shopTypeTicksTheShopsOwnAndSavesTheChoice() {
        openSettings();
        ShopTypeActivity types = open(R.id.rlay_shop_type, ShopTypeActivity.class);
        ListView list = types.findViewById(R.id.lv_type);
        waitUntil(() -> list.getAdapter().getCount() == 5);
        layout(list);
        // The expected ticks: rows 0 and 2 belong to the shop when the screen opens.
        int[] ticked = {R.drawable.shop_type_select, R.drawable.shop_type_not_select, R.drawable.shop_type_select,
                R.drawable.shop_type_not_select, R.drawable.shop_type_not_select};
        for (int i = 0; i < 5; i++) {
            ImageView mark = list.getChildAt(i).findViewById(R.id.imv_type_select);
            assertEquals(ticked[i], shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
        // Tapping untics row 0 and ticks row 3. The ticked rows 2 and 3 are saved as typeids
        // ["3","4"], and the tab shows their two names.
        tap(list.getChildAt(0).findViewById(R.id.imv_type_select));
        tap(list.getChildAt(3).findViewById(R.id.imv_type_select));
        headerRight(types);
        waitUntil(types::isFinishing);
        assertEquals("[\"3\",\"4\"]", shop().get("typeids").toString());
        backToTab(R.id.tv_shop_type, "川湘菜,甜品饮品");
    }

    // ---- status and opening hours ----

    private ShopstatusActivity openStatus() {
        openSettings();
        ShopstatusActivity status = open(R.id.tv_shop_business_status, ShopstatusActivity.class);
        // The first time cell showing "09" means the opening hours have loaded.
        waitUntil(() -> text(status, R.id.time1).equals("09"));
        return status;
    }

    @Test
    public void statusSwitchesOpenOrClosedAndOrderAhead() {
        ShopstatusActivity status = openStatus();
        // Each status button saves straight away. radioBtn2 stores shopopentype "0", radioBtn1
        // stores "1", and radioBtn6 stores is_orderbefore "0".
        tap(status.findViewById(R.id.radioBtn2));
        waitForToast("保存成功");
        assertEquals("0", shop().get("shopopentype").getAsString());
        tap(status.findViewById(R.id.radioBtn6));
        waitUntil(() -> "0".equals(shop().get("is_orderbefore").getAsString()));
        tap(status.findViewById(R.id.radioBtn1));
        waitUntil(() -> "1".equals(shop().get("shopopentype").getAsString()));
    }

    @Test
    public void openingHoursAreAddedEditedAndRemovedUpToThree() {
        ShopstatusActivity status = openStatus();
        // Two slots are loaded, as the stored string after the first save shows, so the third row
        // (ll9) stays hidden until addtime is tapped.
        assertEquals(View.VISIBLE, status.findViewById(R.id.ll8).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.ll9).getVisibility());
        tap(status.findViewById(R.id.addtime));
        assertEquals(View.VISIBLE, status.findViewById(R.id.ll9).getVisibility());
        // ll5 and ll6 are the start and end cells of the third slot. Once both are picked, the
        // slots are saved as comma-joined "HH:mm-HH:mm" pairs.
        pickTime(status.findViewById(R.id.ll5), 22, 0);
        pickTime(status.findViewById(R.id.ll6), 23, 30);
        waitUntil(() -> "09:00-14:00,16:30-21:30,22:00-23:30".equals(shop().get("opentime").getAsString()));

        tap(status.findViewById(R.id.addtime));
        // Three slots is the limit, so a fourth add is refused with a toast.
        waitForToast("已达到设置上线,不能添加更多的时间");

        // ll1 is the start cell of the first slot, and a change there saves at once.
        pickTime(status.findViewById(R.id.ll1), 8, 30);
        waitUntil(() -> "08:30-14:00,16:30-21:30,22:00-23:30".equals(shop().get("opentime").getAsString()));

        // the middle slot goes, the third stays
        tap(status.findViewById(R.id.del2));
        waitUntil(() -> "08:30-14:00,22:00-23:30".equals(shop().get("opentime").getAsString()));
        tap(status.findViewById(R.id.del3));
        waitUntil(() -> "08:30-14:00".equals(shop().get("opentime").getAsString()));
    }

    @Test
    public void anEmptyTimeCellOpensThePickerWithoutCrashing() {
        // Only one slot is stored, so the added slot has empty start and end cells.
        shop().addProperty("opentime", "09:00-14:00");
        ShopstatusActivity status = openStatus();
        tap(status.findViewById(R.id.addtime));
        // the end of the new slot first: its start is still empty
        pickTime(status.findViewById(R.id.ll4), 18, 0);
        // Picking an end with no start yet gives a format alert and saves nothing. Picking the
        // start then saves the complete slot.
        waitUntil(() -> "营业时间格式错误".equals(alert("提示信息")));
        assertEquals("09:00-14:00", shop().get("opentime").getAsString());
        pickTime(status.findViewById(R.id.ll3), 17, 0);
        waitUntil(() -> "09:00-14:00,17:00-18:00".equals(shop().get("opentime").getAsString()));
    }

    private static boolean loading() {
        // True while any progress dialog is showing; used to check that a failed request also
        // closes its spinner.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void statusAndSlotScreensReportRequestsThatFail() {
        ShopstatusActivity status = openStatus();
        backend.stop();
        // With the backend stopped, a status change shows a 提示信息 alert. The alert is dismissed so
        // later lookups find only new ones.
        tap(status.findViewById(R.id.radioBtn2));
        waitUntil(() -> alert("提示信息") != null);
        shownAlert("提示信息").dismiss();

        tap(status.findViewById(R.id.settime));
        ShopPsActivity slots = start(status, ShopPsActivity.class);
        waitUntil(() -> "将检查网络连接或者联系客服".equals(alert("数据获取失败")));
        // The slot screen's failed load shows its alert and leaves no spinner behind.
        assertFalse(loading());
        tap(slots.findViewById(R.id.cb1));
        // Tapping select-all on a slot screen whose load failed does not close it.
        assertFalse(slots.isFinishing());

        // A status screen built directly reports its own failed load the same way.
        Robolectric.buildActivity(ShopstatusActivity.class).setup();
        waitUntil(() -> alert("提示信息") != null);
        assertFalse(loading());
    }

    // ---- delivery slots ----

    private ShopPsActivity openSlots(ShopstatusActivity status) {
        tap(status.findViewById(R.id.settime));
        ShopPsActivity slots = start(status, ShopPsActivity.class);
        GridView grid = slots.findViewById(R.id.gridView);
        // Nine slots means the grid's adapter has loaded; layout then creates the cells that the
        // tests tap.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 9);
        layout(grid);
        return slots;
    }

    @Test
    public void deliverySlotsAreToggledAndSubmitted() {
        ShopPsActivity slots = openSlots(openStatus());
        GridView grid = slots.findViewById(R.id.gridView);
        CheckBox all = slots.findViewById(R.id.cb1);
        assertFalse(all.isChecked());
        tap(grid.getChildAt(0).findViewById(R.id.ll));
        tap(grid.getChildAt(4).findViewById(R.id.ll));
        // Runs posted updates from the cell taps before the submit button reads the choices.
        shadowOf(Looper.getMainLooper()).idle();
        tap(slots.findViewById(R.id.submit));
        waitForToast("提交成功");
        assertTrue(slots.isFinishing());
        // Select-all stays unchecked because not every slot is chosen.
        assertEquals("011110110", choices(shop()));
    }

    @Test
    public void selectAllChoosesEverySlotAndOneTapUnchecksIt() {
        ShopstatusActivity status = openStatus();
        ShopPsActivity slots = openSlots(status);
        CheckBox all = slots.findViewById(R.id.cb1);
        tap(all);
        tap(slots.findViewById(R.id.submit));
        // Select-all stores "1" for all nine slots.
        waitUntil(() -> "111111111".equals(choices(shop())));

        ShopPsActivity again = openSlots(status);
        CheckBox all2 = again.findViewById(R.id.cb1);
        // A screen reopened with every slot chosen starts with select-all checked.
        assertTrue(all2.isChecked());
        tap(((GridView) again.findViewById(R.id.gridView)).getChildAt(8).findViewById(R.id.ll));
        shadowOf(Looper.getMainLooper()).idle();
        // Unchoosing one slot unchecks select-all.
        assertFalse(all2.isChecked());
        // The first tap on select-all chooses every slot and the second clears them all, so nine
        // zeros are stored.
        tap(all2);
        tap(all2);
        tap(again.findViewById(R.id.submit));
        waitUntil(() -> "000000000".equals(choices(shop())));
    }

    // ---- delivery information and fees ----

    @Test
    public void deliveryInformationSavesWholeNumbersOnly() {
        openSettings();
        DistributionInformationActivity info = open(R.id.tv_distribution_information, DistributionInformationActivity.class);
        waitUntil(() -> text(info, R.id.et_start_price).equals("20"));
        assertEquals("15", text(info, R.id.et_catering_time));
        assertEquals("45", text(info, R.id.et_service_time));
        type(info, R.id.et_start_price, "");
        tap(info.findViewById(R.id.tv_save));
        // An empty field is refused by a check on the screen itself, so the toast is read at once,
        // without waiting.
        assertEquals("起送价格,配餐时间,送达时间只能为整数", ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_start_price, "25");
        type(info, R.id.et_service_time, "40");
        tap(info.findViewById(R.id.tv_save));
        waitUntil(info::isFinishing);
        assertEquals("25", shop().get("limitcost").getAsString());
        // The preparation time, left untouched, keeps its loaded value of 15 when the other fields
        // are saved.
        assertEquals("15", shop().get("maketime").getAsString());
        assertEquals("40", shop().get("arrivetime").getAsString());
    }

    private SetDistributionFeeActivity openFees() {
        openSettings();
        SetDistributionFeeActivity fees = open(R.id.tv_distribution_amount, SetDistributionFeeActivity.class);
        ViewGroup rows = fees.findViewById(R.id.llay_distribution);
        // Three fee rows means the fees have loaded.
        waitUntil(() -> rows.getChildCount() == 3);
        return fees;
    }

    private static EditText fee(Activity fees, int row) {
        return ((ViewGroup) fees.findViewById(R.id.llay_distribution)).getChildAt(row).findViewById(R.id.et_distribution);
    }

    @Test
    public void deliveryFeesAreSavedPerRange() {
        SetDistributionFeeActivity fees = openFees();
        ViewGroup row = (ViewGroup) ((ViewGroup) fees.findViewById(R.id.llay_distribution)).getChildAt(2);
        assertEquals("3-5公里", text(row, R.id.tv_distribution));
        assertEquals("8.5", fee(fees, 2).getText().toString());
        fee(fees, 0).setText("4");
        fee(fees, 2).setText("");
        // Tapping the emptied row puts the cursor at position 0 of its field.
        tap(row.findViewById(R.id.llay_distribution));
        assertEquals(0, fee(fees, 2).getSelectionStart());
        headerRight(fees);
        waitUntil(fees::isFinishing);
        // An empty fee is saved as 0, and untouched rows keep their loaded values.
        assertEquals("4,5,0", costs(shop()));
    }

    @Test
    public void aFailedFeeSaveKeepsTheFeesForTheNextOne() {
        SetDistributionFeeActivity fees = openFees();
        fee(fees, 1).setText(".");
        headerRight(fees);
        // A lone "." is refused with a format toast, and the screen stays open.
        waitForToast("配送费格式错误");
        assertFalse(fees.isFinishing());
        fee(fees, 1).setText("6");
        headerRight(fees);
        waitUntil(fees::isFinishing);
        // The loaded fees in rows 0 and 2 survive the failed attempt and are sent with the
        // corrected row 1.
        assertEquals("3,6,8.5", costs(shop()));
    }

    @Test
    public void feesThePlatformHasNotSetAreReported() {
        // With no fees in the backend, the screen shows a toast and builds no rows.
        shop().add("psfees", new JsonArray());
        openSettings();
        SetDistributionFeeActivity fees = open(R.id.tv_distribution_amount, SetDistributionFeeActivity.class);
        waitForToast("未设置配送费请后台设置");
        assertEquals(0, ((ViewGroup) fees.findViewById(R.id.llay_distribution)).getChildCount());
    }

    @Test
    public void tabHidesTheRowsThePlatformTurnsOff() {
        // Both switches are turned off in the backend before the tab loads, so both rows are
        // hidden.
        shop().addProperty("isshowpsf", "0");
        shop().addProperty("is_show_ziti", false);
        View tab = openSettings();
        assertEquals(View.GONE, tab.findViewById(R.id.rlay_distribution_amount).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.relatout_zti).getVisibility());
        tap(tab.findViewById(R.id.tv_distribution_amount));
        // A direct click on the hidden fee row's label starts no screen.
        assertEquals(null, shadowOf(home.get()).getNextStartedActivity());
    }

    // ---- self-pickup ----

    private SettingZitiActivity openPickup() {
        View tab = openSettings();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.relatout_zti).getVisibility());
        assertEquals("已开启", text(tab, R.id.open_textview_zti));
        SettingZitiActivity pickup = open(R.id.open_textview_zti, SettingZitiActivity.class);
        // The preparation time showing "20分钟" means the pickup settings have loaded.
        waitUntil(() -> text(pickup, R.id.zt_time_set).equals("20分钟"));
        return pickup;
    }

    @Test
    public void pickupIsTurnedOffAndOn() {
        SettingZitiActivity pickup = openPickup();
        ToggleButton toggle = pickup.findViewById(R.id.automatic_pick);
        assertTrue(toggle.isChecked());
        tap(toggle);
        // Turning the switch off stores is_ziti false, and the tab shows 未开启 after it reloads.
        waitUntil(() -> !shop().get("is_ziti").getAsBoolean());
        pickup.finish();
        backToTab(R.id.open_textview_zti, "未开启");

        SettingZitiActivity again = open(R.id.open_textview_zti, SettingZitiActivity.class);
        ToggleButton toggle2 = again.findViewById(R.id.automatic_pick);
        waitUntil(() -> text(again, R.id.zt_time_set).equals("20分钟"));
        // A reopened pickup screen shows the stored off state, and a tap turns it back on.
        assertFalse(toggle2.isChecked());
        tap(toggle2);
        waitUntil(() -> shop().get("is_ziti").getAsBoolean());
    }

    @Test
    public void preparationTimeIsPickedAndShownOnReturn() {
        SettingZitiActivity pickup = openPickup();
        tap(pickup.findViewById(R.id.zt_time_set));
        Intent request = shadowOf(pickup).getNextStartedActivity();
        SettingZitiTimeActivity times = Robolectric.buildActivity(SettingZitiTimeActivity.class, request).setup().get();
        ListView list = times.findViewById(R.id.lv_type);
        // The time screen lists four choices, and the second is marked with the default-choice
        // image.
        assertEquals(4, list.getAdapter().getCount());
        layout(list);
        ImageView second = list.getChildAt(1).findViewById(R.id.imv_type_select);
        assertEquals(R.drawable.new_default_choice, shadowOf(second.getDrawable()).getCreatedFromResId());
        // performItemClick skips tap(), so the clock is moved here to get past the 500 ms guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Choosing row 2 saves straight away: the toast names 30 minutes and ziti_time becomes
        // "30".
        waitForToast("备餐时间变更为：【30分钟】");
        assertEquals("30", shop().get("ziti_time").getAsString());

        tap(times.findViewById(R.id.imv_back));
        assertTrue(times.isFinishing());
        // The result is delivered to the pickup screen by hand, and it then shows the new time.
        shadowOf(pickup).receiveResult(request, shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
        assertEquals("30分钟", text(pickup, R.id.zt_time_set));
    }

    @Test
    public void pickupInstructionsAreListed() {
        SettingZitiActivity pickup = openPickup();
        tap(pickup.findViewById(R.id.rlay_zt_instro));
        SettingZitiInstroActivity instro = start(pickup, SettingZitiInstroActivity.class);
        ListView list = instro.findViewById(R.id.lv_type);
        layout(list);
        JsonArray explain = backend.state.getAsJsonObject("ziti").getAsJsonArray("explain");
        // One row per backend explanation, in the same order.
        assertEquals(explain.size(), list.getChildCount());
        for (int i = 0; i < explain.size(); i++) {
            assertEquals(explain.get(i).getAsString(), text(list.getChildAt(i), R.id.tv_type_name));
        }
    }

    // ---- password ----

    @Test
    public void passwordFormChecksItsFields() {
        openSettings();
        SettingChangePwdActivity pwd = open(R.id.rlay_shop_modify, SettingChangePwdActivity.class);
        // Empty or mismatched fields are refused on the screen itself, so each toast is read at
        // once. The order checked is old password, then new password, then the two new entries
        // matching.
        tap(pwd.findViewById(R.id.tv_add_ok));
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.oldpwd, "123456");
        tap(pwd.findViewById(R.id.tv_add_ok));
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.newpwd, "654321");
        type(pwd, R.id.surepwd, "654322");
        tap(pwd.findViewById(R.id.tv_add_ok));
        assertEquals("新密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.oldpwd, "111111");
        type(pwd, R.id.surepwd, "654321");
        tap(pwd.findViewById(R.id.tv_add_ok));
        // A wrong old password is refused by the backend, so the stored password stays as it was.
        waitForToast("原密码错误");
        assertEquals("123456", merchant().get("password").getAsString());
        assertFalse(pwd.isFinishing());
    }

    @Test
    public void changedPasswordIsNeededAtTheNextLoginWithOneHomeScreen() throws Exception {
        View tab = openSettings();
        SettingChangePwdActivity pwd = open(R.id.rlay_shop_modify, SettingChangePwdActivity.class);
        type(pwd, R.id.oldpwd, "123456");
        type(pwd, R.id.newpwd, "654321");
        type(pwd, R.id.surepwd, "654321");
        tap(pwd.findViewById(R.id.tv_add_ok));
        waitForToast("修改密码成功");
        assertEquals("654321", merchant().get("password").getAsString());
        // The new password is also written to the stored login.
        assertEquals("654321", app.getSharedPreferences("userInfo", 0).getString("pass", ""));
        assertTrue(pwd.isFinishing());

        // the pwd screen reopens the single-task home, then the old home hands over to the launcher (the
        // latest start) and closes, so the launcher's home is the only one
        Intent launcher = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // The old home starts the launcher and finishes, and the password screen starts a home, so
        // only one home stays running.
        assertTrue(home.get().isFinishing());
        assertEquals(IndexActivity.class.getName(), shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, IndexActivity.class), 0);
        // The manifest declares the home as single-task, so the system would reuse the existing
        // home instead of stacking a second one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // With the updated login stored, the launcher still goes straight to the home.
        assertEquals(IndexActivity.class.getName(), waitForStart(main).getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editText, "hongyun");
        type(login, R.id.editText2, "123456");
        tap(login.findViewById(R.id.button1));
        // The old password now fails and the new one logs in.
        waitForToast("登录失败:帐号或密码错误");
        type(login, R.id.editText2, "654321");
        tap(login.findViewById(R.id.button1));
        assertEquals(IndexActivity.class.getName(), waitForStart(login).getComponent().getClassName());
    }

    // ---- logout ----

    @Test
    public void logoutClearsTheAccountAndAsksToLogInAgain() {
        // A stored blueInfo value is set up first, so the test can show that logout clears it as
        // well.
        app.getSharedPreferences("blueInfo", 0).edit().putString("temString", "00:11:22:33:44:55").commit();
        int[] outs = calls("shoploginout");
        View tab = openSettings();
        tap(tab.findViewById(R.id.tv_out_login));
        tap(shownAlert("退出商家端").getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming sends exactly one logout request.
        waitUntil(() -> outs[0] == 1);
        assertTrue(app.getSharedPreferences("userInfo", 0).getAll().isEmpty());
        // Both stored groups of settings are empty after logout.
        assertTrue(app.getSharedPreferences("blueInfo", 0).getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.get().isFinishing());

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh launch with nothing stored now goes to the login screen.
        assertEquals(LoginActivity.class.getName(), waitForStart(next).getComponent().getClassName());
    }

    // ---- agreements ----

    @Test
    public void agreementLinksAndTheMerchantAgreementShowTheServedTexts() {
        openSettings();
        XieYiServerActivity service = open(R.id.yinsibtv, XieYiServerActivity.class);
        String fw = backend.state.getAsJsonObject("singles").get("xy_fw").getAsString();
        // Each agreement screen loads the backend's text into its web view; the test waits for the
        // exact text.
        waitUntil(() -> fw.equals(served(service.findViewById(R.id.webView1))));
        XieYiYinSiActivity privacy = open(R.id.yinsibtv_2, XieYiYinSiActivity.class);
        String ys = backend.state.getAsJsonObject("singles").get("xy_ys").getAsString();
        waitUntil(() -> ys.equals(served(privacy.findViewById(R.id.webView1))));

        // The merchant agreement screen is built directly, because no settings row opens it.
        XieYiActivity merchant = Robolectric.buildActivity(XieYiActivity.class, new Intent(app, XieYiActivity.class)).setup().get();
        String xy = backend.state.getAsJsonObject("singles").get("shopappxy").getAsString();
        waitUntil(() -> xy.equals(served(merchant.findViewById(R.id.webView1))));
        assertEquals("商家协议（含隐私政策）", text(merchant, R.id.titlename));
    }

    // ---- update check ----

    @Test
    public void updateDialogShowsOnlyForANewerVersion() {
        int[] asks = calls("appversion");
        startHome(waitForStart(loggedInStart()));
        waitUntil(() -> asks[0] == 1);
        // settle lets the version check finish, so a missing dialog really means that no newer
        // version was found.
        settle();
        assertEquals(null, alert("发现新版本"));

        // Raising the served version code makes the next home show the update dialog with the
        // backend's content.
        backend.state.getAsJsonObject("appversion").addProperty("versioncode", "2");
        IndexActivity newer = startHome(null).get();
        String content = backend.state.getAsJsonObject("appversion").get("content").getAsString();
        waitUntil(() -> content.equals(alert("发现新版本")));
        tap(shownAlert("发现新版本").getButton(DialogInterface.BUTTON_POSITIVE));
        Intent download = waitForStart(newer);
        // Confirming starts a view intent for the download address the test expects.
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/app.apk", download.getDataString());
    }

    @Test
    public void feePasswordAndPreparationTimeScreensSayWhenTheServerCannotBeReached() {
        SetDistributionFeeActivity fees = openFees();
        // Each backToTab between screens resumes the home and waits for the reload, so the next
        // row can be opened.
        backToTab(R.id.open_textview_zti, "已开启");
        SettingZitiActivity pickup = open(R.id.open_textview_zti, SettingZitiActivity.class);
        waitUntil(() -> text(pickup, R.id.zt_time_set).equals("20分钟"));
        tap(pickup.findViewById(R.id.zt_time_set));
        SettingZitiTimeActivity times = start(pickup, SettingZitiTimeActivity.class);
        backToTab(R.id.tv_shop_name, "红运小厨");
        SettingChangePwdActivity pwd = open(R.id.rlay_shop_modify, SettingChangePwdActivity.class);
        settle();
        // The fee, pickup-time and password screens are all open before the backend stops, so each
        // one meets the failure on its own next request.
        backend.stop();

        headerRight(fees);
        waitForToast("网络错误，请稍后重试");
        assertFalse(fees.isFinishing());
        ShadowToast.reset();
        // A newly built fee screen also reports its failed load with the same toast.
        Robolectric.buildActivity(SetDistributionFeeActivity.class).setup();
        waitForToast("网络错误，请稍后重试");

        ShadowToast.reset();
        type(pwd, R.id.oldpwd, "123456");
        type(pwd, R.id.newpwd, "654321");
        type(pwd, R.id.surepwd, "654321");
        tap(pwd.findViewById(R.id.tv_add_ok));
        waitForToast("网络错误，请稍后重试");
        assertFalse(pwd.isFinishing());

        ShadowToast.reset();
        ListView list = times.findViewById(R.id.lv_type);
        layout(list);
        // The clock moves as in the earlier item click, so the guard lets this one through.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.performItemClick(list.getChildAt(2), 2, 2);
        waitForToast("网络错误，请稍后重试");
    }
}
