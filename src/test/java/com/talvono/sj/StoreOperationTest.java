package com.talvono.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.com.cctest.view.XListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fragment.StoreOperationFragment;
import standin.Backend;

/** The 门店运营 tab: dashboard, settlement, withdrawal, account history, statistics, reviews and flash-discount orders. */
public class StoreOperationTest extends StandInTest {

    /**
     * Set only by storeTab, so tests that open screens from home or click its tab again must call
     * storeTab or applyScreen first.
     */
    private IndexActivity home;

    /** Starts the app logged in and opens the 门店运营 tab, once its figures have arrived. */
    private View storeTab() {
        home = startLoggedIn();
        home.findViewById(R.id.llay_store_operation).performClick();
        // The null check covers the tab's views not being inflated yet; an empty yecost means the
        // dashboard reply has not been shown yet.
        waitUntil(() -> home.findViewById(R.id.yecost) != null && !text(home.findViewById(android.R.id.content), R.id.yecost).isEmpty());
        return home.findViewById(android.R.id.content);
    }

    /** Taps a view as a user does, at least half a second after the last tap (Util.isFastDoubleClick drops faster ones). */
    private static void tap(View view) {
        // Advancing the main looper by 500 ms before each click keeps consecutive taps far enough
        // apart; a bare performClick after another tap may be ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.performClick();
    }

    /** Taps a view and opens the activity it starts. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, View view, Class<T> type) {
        tap(view);
        // waitForStart takes the next started intent from this activity's shadow, so each open
        // consumes exactly one start.
        Intent next = waitForStart(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The cast is unchecked, hence the suppression; the assertion above makes sure the intent
        // really targets type.
        return (T) Robolectric.buildActivity(type, next).setup().get();
    }

    /** The data rows a list shows (without the XListView header and footer), laid out as a tall screen does. */
    private static List<View> rows(ListView list) {
        // Without measuring and laying out, the ListView has no child views; 8000 px of height
        // leaves room for every row these tests load.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 8000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i stands at adapter position firstVisible + i; headers take the lowest
            // positions and footers the highest.
            int pos = list.getFirstVisiblePosition() + i;
            // With one header, eight entries and one footer, getCount is 10 and only positions 1
            // to 8 are kept.
            if (pos >= list.getHeaderViewsCount() && pos < list.getCount() - list.getFooterViewsCount()) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }

    private static int count(ListView list) {
        // A list whose adapter is not set yet counts as empty; otherwise headers and footers are
        // taken off, so 10 items with one header and one footer give 8.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Records the parameters and the reply of the last call of an action. */
    private Map<String, Object> watch(String action) {
        Map<String, Object> seen = new ConcurrentHashMap<>();
        Backend.Action real = backend.actions.get(action);
        // Must be installed before the screen sends the request; tests call watch before storeTab.
        backend.actions.put(action, r -> {
            // The real action runs first, so the map is only cleared once it returns; a throwing
            // action leaves the earlier record in place.
            Object reply = real.run(r);
            // Clearing keeps only the latest call; a reader can briefly see the map between clear
            // and refill, so tests wait for the specific key they need.
            seen.clear();
            for (String k : r.params.keySet()) seen.put(k, r.param(k));
            // Stored under the key "reply" after the parameters, so a parameter of that name would
            // be overwritten.
            seen.put("reply", reply);
            return reply;
        });
        return seen;
    }

    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over months and years: an offset of -5 on the 2nd of a month gives a
        // day late in the month before, and the time of day is kept.
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    private static Calendar monthBack() {
        Calendar c = Calendar.getInstance();
        // Calendar clamps the day: a month back from the 31st of March is the last day of
        // February, and from the 15th of January it is the 15th of December of the year before.
        c.add(Calendar.MONTH, -1);
        return c;
    }

    /** Taps a date field and sets the date in the picker it opens. */
    private static void pick(View field, Calendar c) {
        tap(field);
        // The tap is expected to have opened a DatePickerDialog; any other dialog makes this cast
        // fail.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based like Calendar.MONTH, so the field is passed unchanged.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the date to the screen's listener; idling afterwards runs what
        // the listener posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject shop() {
        return backend.state.getAsJsonArray("shops").get(0).getAsJsonObject();
    }

    private JsonObject comment(String orderid) {
        return backend.byField("comments", "orderid", orderid);
    }

    @Test
    public void dashboardShowsTheFiguresOfTheState() {
        View tab = storeTab();
        assertEquals("¥1190.15", text(tab, R.id.yecost));
        assertEquals("¥269.00", text(tab, R.id.lecost));
        int monthOrders = Integer.parseInt(text(tab, R.id.yuecost));
        // Only a lower bound is checked, and the later check is relative to the number read here.
        assertTrue(monthOrders >= 8);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.shorder).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.caigou).getVisibility());

        synchronized (backend.state) {
            backend.byField("orders", "id", "1001").addProperty("status", "3");
            shop().addProperty("shopcost", "1500.00");
        }
        // Clicking the tab again makes it fetch its figures anew; the same tab view is then
        // polled.
        home.findViewById(R.id.llay_store_operation).performClick();
        waitUntil(() -> text(tab, R.id.yecost).equals("¥1500.00"));
        // 305.00 is 269.00 plus the 36.00 that the test expects order 1001 to add once its status
        // is 3.
        assertEquals("¥305.00", text(tab, R.id.lecost));
        assertEquals(String.valueOf(monthOrders + 1), text(tab, R.id.yuecost));
    }

    @Test
    public void settlementShowsAmountsAndTheLogByTabAndOpensAnEntry() {
        View tab = storeTab();
        BalanceActivity balance = open(home, tab.findViewById(R.id.gojs), BalanceActivity.class);
        XListView list = balance.findViewById(R.id.list);
        View root = balance.getWindow().getDecorView();
        // The amounts and the log arrive by separate requests, so both are waited for before
        // either is read.
        waitUntil(() -> text(root, R.id.cost).equals("1190.15") && count(list) == 8);
        assertEquals("2490.15", text(root, R.id.allcost));
        assertEquals("24.00", text(root, R.id.paycost));
        assertEquals("提现", text(rows(list).get(0), R.id.name));
        assertEquals("-200.00", text(rows(list).get(0), R.id.cost));

        // The two sub-tabs split the eight entries: five incomes marked + and three withdrawals
        // marked -.
        tap(balance.findViewById(R.id.eva_good));
        waitUntil(() -> count(list) == 5);
        for (View row : rows(list)) assertTrue(text(row, R.id.cost).startsWith("+"));
        tap(balance.findViewById(R.id.eva_nom));
        waitUntil(() -> count(list) == 3);
        for (View row : rows(list)) assertTrue(text(row, R.id.cost).startsWith("-"));

        View first = rows(list).get(0);
        // performItemClick bypasses tap, so the looper is advanced here to keep this click apart
        // from the previous tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Item positions count the header rows, so the first entry sits at getHeaderViewsCount().
        list.performItemClick(first, list.getHeaderViewsCount(), 0);
        Intent detail = waitForStart(balance);
        assertEquals("6", detail.getStringExtra("balanceId"));
        BalanceInformationActivity info = Robolectric.buildActivity(BalanceInformationActivity.class, detail).setup().get();
        android.widget.LinearLayout content = info.findViewById(R.id.llay_content);
        // Seven name/value rows are expected once the entry's detail has arrived.
        waitUntil(() -> content.getChildCount() == 7);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++) {
            shown.append(text(content.getChildAt(i), R.id.tv_name)).append('=').append(text(content.getChildAt(i), R.id.tv_content)).append(';');
        }
        // Matching one run of consecutive pairs checks the order of those rows too; the whole
        // string is the failure message.
        assertTrue(shown.toString(), shown.toString().contains("金额=-200.00;账户余额=1190.15;状态=审核中;"));
    }

    /** Opens 提现 from the tab, waits for the amounts, and opens ApplyActivity with the balance. */
    private ApplyActivity applyScreen(BalanceActivity[] balanceOut) {
        View tab = storeTab();
        BalanceActivity balance = open(home, tab.findViewById(R.id.take), BalanceActivity.class);
        // The array acts as a second return value, so callers can also check the balance screen
        // behind the apply screen.
        balanceOut[0] = balance;
        // Waiting for the balance before tapping 提现 makes sure the apply screen is opened with the
        // amount already known.
        waitUntil(() -> text(balance.getWindow().getDecorView(), R.id.cost).equals("1190.15"));
        return open(balance, balance.findViewById(R.id.take), ApplyActivity.class);
    }

    @Test
    public void withdrawalLowersTheBalanceAndLogsIt() {
        BalanceActivity[] balance = new BalanceActivity[1];
        ApplyActivity apply = applyScreen(balance);
        ((EditText) apply.findViewById(R.id.et)).setText("150");
        // The first sure opens a confirmation dialog; the request is only sent by the sure inside
        // that dialog.
        tap(apply.findViewById(R.id.sure));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitForToast("提交成功");
        assertTrue(apply.isFinishing());

        View root = balance[0].getWindow().getDecorView();
        XListView list = balance[0].findViewById(R.id.list);
        // 1190.15 minus 150 is 1040.15, and the log grows from 8 to 9 entries with the new
        // withdrawal first.
        waitUntil(() -> text(root, R.id.cost).equals("1040.15") && count(list) == 9);
        View first = rows(list).get(0);
        assertEquals("提现", text(first, R.id.name));
        assertEquals("-150.00", text(first, R.id.cost));
        assertEquals("余额:1040.15", text(first, R.id.yue));
        assertEquals("1040.15", Backend.str(shop(), "shopcost"));
        JsonArray log = backend.state.getAsJsonArray("costlog");
        assertEquals("150.00", Backend.str(log.get(log.size() - 1).getAsJsonObject(), "cost"));
    }

    @Test
    public void withdrawalRefusesAmountsAboveTheBalanceBelowTheLeastOrNotNumbers() {
        ApplyActivity apply = applyScreen(new BalanceActivity[1]);
        // 1190.16 is one cent over the balance, 99.99 is one cent under the 100.0 least, and "."
        // is not a number.
        String[][] cases = {{"1190.16", "提现的金额不能大于可提现金额"}, {"99.99", "提现的金额不能小于100.0元"}, {".", "提现的金额必须是数字"}};
        for (String[] c : cases) {
            // Reset for each case so the assertion reads this case's toast and not the one before.
            ShadowToast.reset();
            ((EditText) apply.findViewById(R.id.et)).setText(c[0]);
            tap(apply.findViewById(R.id.sure));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // No confirmation dialog opens for a refused amount, so nothing can be sent.
            assertNull(ShadowDialog.getLatestDialog());
        }
        // settle gives any request that did go out time to arrive before the state is checked as
        // unchanged.
        settle();
        assertEquals("1190.15", Backend.str(shop(), "shopcost"));
        assertEquals(8, backend.state.getAsJsonArray("costlog").size());
    }

    @Test
    public void historyListsTheEntriesBetweenThePickedDates() {
        Map<String, Object> sent = watch("shopcostlog");
        View tab = storeTab();
        BalanceActivity balance = open(home, tab.findViewById(R.id.gojs), BalanceActivity.class);
        HistoryActivity history = open(balance, balance.findViewById(R.id.history), HistoryActivity.class);
        XListView list = history.findViewById(R.id.list);
        waitUntil(() -> count(list) == 6); // the last month: not the entries 40 and 45 days back

        // searching with the default dates sends the real date a month back (in January: last year's December)
        sent.clear();
        tap(history.findViewById(R.id.tv_search));
        // Clearing first means the wait passes only on this search's own call, not on the one the
        // screen made when it opened.
        waitUntil(() -> sent.containsKey("startday") && count(list) == 6);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(monthBack().getTime()), sent.get("startday"));

        pick(history.findViewById(R.id.tv_starttimte), day(-5));
        pick(history.findViewById(R.id.tv_endtimte), day(-2));
        tap(history.findViewById(R.id.tv_search));
        // Days -5 to -2 hold three entries, listed in the order the next assertion expects.
        waitUntil(() -> count(list) == 3);
        List<String> costs = new ArrayList<>();
        for (View row : rows(list)) costs.add(text(row, R.id.cost));
        assertEquals("[+395.60, +468.30, -500.00]", costs.toString());

        // A start one day back now lies after the end two days back.
        pick(history.findViewById(R.id.tv_starttimte), day(-1));
        tap(history.findViewById(R.id.tv_search));
        waitForToast("开始时间不能大于结束时间,请重新设置");
        // the entries shown stay usable
        View shown = rows(list).get(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        list.performItemClick(shown, list.getHeaderViewsCount(), 0);
        // The row kept from before the refused search still opens its entry, balanceId 4.
        assertEquals("4", waitForStart(history).getStringExtra("balanceId"));
    }

    @Test
    public void statisticsShowTodayWeekMonthAndACustomRange() {
        Map<String, Object> sent = watch("shopStatistics");
        View tab = storeTab();
        BusinessStatisticsActivity stats = open(home, tab.findViewById(R.id.gotj), BusinessStatisticsActivity.class);
        View root = stats.getWindow().getDecorView();
        waitUntil(() -> !text(root, R.id.tv_business_amount).isEmpty());
        assertEquals("¥269.00", text(root, R.id.tv_business_amount));
        assertEquals("¥8.80", text(root, R.id.tv_merchant_subsidy));
        assertEquals("8", text(root, R.id.tv_effective_order_quantity));
        assertEquals("0", text(root, R.id.tv_invalid_order_quantity));

        for (int tabId : new int[]{R.id.tv_days, R.id.tv_mouths}) {
            // Each sub-tab sends its own searchtype, which identifies its recorded call.
            String type = tabId == R.id.tv_days ? "week" : "month";
            stats.findViewById(tabId).performClick();
            waitUntil(() -> type.equals(sent.get("searchtype")));
            JsonObject msg = ((JsonObject) sent.get("reply")).getAsJsonObject("msg");
            waitUntil(() -> text(root, R.id.tv_business_amount).equals("¥" + msg.get("total").getAsString()));
            assertEquals(msg.get("validcount").getAsString(), text(root, R.id.tv_effective_order_quantity));
            assertEquals(msg.get("invalidcount").getAsString(), text(root, R.id.tv_invalid_order_quantity));
            assertTrue(Integer.parseInt(msg.get("validcount").getAsString()) >= 8);
        }

        stats.findViewById(R.id.tv_custom).performClick();
        // The custom tab shows its date row at once and also sends a selfdefined query of its own,
        // which is waited out before clearing.
        assertEquals(View.VISIBLE, stats.findViewById(R.id.llay_custom).getVisibility());
        waitUntil(() -> "selfdefined".equals(sent.get("searchtype")));
        // searching with the default dates sends the real date a month back (in January: last year's December)
        sent.clear();
        stats.findViewById(R.id.tv_search).performClick();
        waitUntil(() -> sent.containsKey("starttime"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(monthBack().getTime()), sent.get("starttime"));

        pick(stats.findViewById(R.id.tv_start_time), day(-2));
        pick(stats.findViewById(R.id.tv_end_time), day(-1));
        stats.findViewById(R.id.tv_search).performClick();
        // Days -2 to -1 give 204.00 in business, 18.20 in subsidy, five valid and two invalid
        // orders.
        waitUntil(() -> text(root, R.id.tv_business_amount).equals("¥204.00"));
        assertEquals("¥18.20", text(root, R.id.tv_merchant_subsidy));
        assertEquals("5", text(root, R.id.tv_effective_order_quantity));
        assertEquals("2", text(root, R.id.tv_invalid_order_quantity));
    }

    @Test
    public void reviewsListByKindAndTakeAReply() {
        View tab = storeTab();
        EvaluateActivity evaluate = open(home, tab.findViewById(R.id.goping), EvaluateActivity.class);
        XListView list = evaluate.findViewById(R.id.lv_evaluate);
        waitUntil(() -> count(list) == 5);
        // Each pair is a filter tab and its expected count; 2 + 1 + 2 makes the 5 of all.
        int[][] kinds = {{R.id.llay_good, 2}, {R.id.llay_nom, 1}, {R.id.llay_bad, 2}, {R.id.llay_all, 5}};
        for (int[] k : kinds) {
            evaluate.findViewById(k[0]).performClick();
            waitUntil(() -> count(list) == k[1]);
        }
        evaluate.findViewById(R.id.llay_nom).performClick();
        waitUntil(() -> count(list) == 1);
        View row = rows(list).get(0);
        assertEquals("孙先生", text(row, R.id.tv_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_eva_reply).getVisibility());
        assertEquals("分量有点少", text(row, R.id.tv_eva_content));

        row.findViewById(R.id.tv_eva_reply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        String reply = "抱歉，下次分量给足 & 加送小菜 #1";
        ((EditText) popup.getContentView().findViewById(R.id.eva_et)).setText(reply);
        popup.getContentView().findViewById(R.id.eva_button).performClick();
        waitForToast("回复成功");
        // A successful reply closes the popup.
        assertFalse(popup.isShowing());
        assertEquals(reply, Backend.str(comment("1013"), "replycontent"));
        waitUntil(() -> rows(list).get(0).findViewById(R.id.llay_eva_reply).getVisibility() == View.VISIBLE);
        View replied = rows(list).get(0);
        assertEquals(reply, text(replied, R.id.tv_eva_reply_content));
        // Once a reply is shown, the row no longer offers a reply button.
        assertEquals(View.GONE, replied.findViewById(R.id.tv_eva_reply).getVisibility());
    }

    @Test
    public void flashDiscountOrdersListBetweenThePickedDatesWithLoadMore() {
        Map<String, Object> sent = watch("shopyhorderlist");
        View tab = storeTab();
        ShorderActivity shorder = open(home, tab.findViewById(R.id.shorder), ShorderActivity.class);
        Calendar back = monthBack();
        // the default start is the real date a month back (in January: last year's December)
        assertEquals(back.get(Calendar.YEAR) + "-" + (back.get(Calendar.MONTH) + 1) + "-" + back.get(Calendar.DAY_OF_MONTH),
                text(shorder.getWindow().getDecorView(), R.id.tv_starttimte));

        XListView list = shorder.findViewById(R.id.listView);
        tap(shorder.findViewById(R.id.tv_search));
        waitUntil(() -> count(list) == 10);
        View first = rows(list).get(0);
        assertEquals("13900000001", text(first, R.id.phone));
        assertEquals("¥8.80", text(first, R.id.money1));
        assertEquals("¥88.00", text(first, R.id.money2));
        assertEquals("¥79.20", text(first, R.id.money3));

        // Clicking the footer asks for the next page; idling for two seconds runs whatever the
        // list schedules after that.
        list.mFooterView.mContentView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The second page adds three orders to the first ten.
        waitUntil(() -> count(list) == 13); // the orders 40 and 50 days back are outside the month
        assertEquals("2", sent.get("page"));

        pick(shorder.findViewById(R.id.tv_starttimte), day(-6));
        pick(shorder.findViewById(R.id.tv_endtimte), day(-2));
        tap(shorder.findViewById(R.id.tv_search));
        waitUntil(() -> count(list) == 5);
        // A new search starts again from page one, replacing the rows loaded before.
        assertEquals("1", sent.get("page"));
        List<String> phones = new ArrayList<>();
        for (View row : rows(list)) phones.add(text(row, R.id.phone));
        assertEquals("[13900000003, 13900000004, 13900000005, 13900000006, 13900000007]", phones.toString());
    }

    @Test
    public void tabViewMadeAgainAndFlashOrdersLoadMoreBeforeASearch() {
        Map<String, Object> sent = watch("shopyhorderlist");
        storeTab();
        // the tab's view is made again without the fragment being destroyed, as a back stack does
        Fragment store = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Scans every fragment and keeps the last StoreOperationFragment found.
            if (f instanceof StoreOperationFragment) store = f;
        }
        // commitNow applies the detach and attach at once; together they destroy and make the
        // fragment's view again while the fragment itself stays.
        home.getSupportFragmentManager().beginTransaction().detach(store).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(store).commitNow();

        // The view made again is read from the fragment, since the views from before the detach
        // are gone.
        ShorderActivity shorder = open(home, store.getView().findViewById(R.id.shorder), ShorderActivity.class);
        XListView list = shorder.findViewById(R.id.listView);
        list.mFooterView.mContentView.performClick(); // 查看更多 before any search: the first page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> count(list) == 10);
        assertEquals("1", sent.get("page"));
    }

    @Test
    public void flashOrdersSearchSaysWhenTheServerRefusesOrCannotBeReached() {
        View tab = storeTab();
        ShorderActivity shorder = open(home, tab.findViewById(R.id.shorder), ShorderActivity.class);
        // Backend.fail makes the action answer with a refusal carrying this message, which the
        // alert is expected to show.
        backend.actions.put("shopyhorderlist", r -> Backend.fail("日期格式错误"));
        tap(shorder.findViewById(R.id.tv_search));
        waitUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("日期格式错误", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        backend.stop();
        tap(shorder.findViewById(R.id.tv_search));
        waitUntil(() -> "数据获取失败".equals(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    /** The 数据获取失败 alerts showing over a screen (older home screens of the run are still on the event bus). */
    private static long failureAlerts(Activity over) {
        // Counts dialogs still showing, so alerts already dismissed do not count.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof android.app.AlertDialog
                && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == over
                && "数据获取失败".equals(String.valueOf(shadowOf(d).getTitle()))).count();
    }

    @Test
    public void screensSayWhenTheServerCannotBeReached() {
        BalanceActivity[] balance = new BalanceActivity[1];
        ApplyActivity apply = applyScreen(balance);
        EvaluateActivity evaluate = open(home, home.findViewById(R.id.goping), EvaluateActivity.class);
        XListView reviews = evaluate.findViewById(R.id.lv_evaluate);
        waitUntil(() -> count(reviews) == 5);
        evaluate.findViewById(R.id.llay_nom).performClick();
        waitUntil(() -> count(reviews) == 1);
        rows(reviews).get(0).findViewById(R.id.tv_eva_reply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.eva_et)).setText("谢谢");
        // Everything after this point exercises the failure handling of a screen that is already
        // showing.
        backend.stop();

        popup.getContentView().findViewById(R.id.eva_button).performClick();
        waitForToast("网络错误,请联系客服或稍后重试");
        ShadowToast.reset();
        evaluate.findViewById(R.id.llay_good).performClick();
        waitForToast("网络错误,请联系客服或稍后重试");

        ((EditText) apply.findViewById(R.id.et)).setText("150");
        tap(apply.findViewById(R.id.sure));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitForToast("将检查网络连接或者联系客服");
        // A failed withdrawal leaves the apply screen open so the user can try again.
        assertFalse(apply.isFinishing());

        tap(balance[0].findViewById(R.id.eva_good));
        waitUntil(() -> failureAlerts(balance[0]) == 1);
        HistoryActivity history = open(balance[0], balance[0].findViewById(R.id.history), HistoryActivity.class);
        waitUntil(() -> failureAlerts(history) == 1);
        BalanceActivity again = open(home, home.findViewById(R.id.gojs), BalanceActivity.class);
        // The balance screen fetches the log and the amounts separately, and each failure shows
        // its own alert.
        waitUntil(() -> failureAlerts(again) == 2); // the log and the amounts
        home.findViewById(R.id.llay_store_operation).performClick();
        waitUntil(() -> failureAlerts(home) == 1);

        Robolectric.buildActivity(BalanceInformationActivity.class,
                new Intent(app, BalanceInformationActivity.class).putExtra("balanceId", "6")).setup();
        waitForToast("网络延迟,请稍后重试或联系客服");
        open(home, home.findViewById(R.id.gotj), BusinessStatisticsActivity.class);
        waitForToast("网络错误,请联系客服或稍后重试");
    }
}
