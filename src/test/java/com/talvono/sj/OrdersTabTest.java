package com.talvono.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.com.cctest.view.XListView;
import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;

import calendar.CalendarView;
import fragment.OrderFragment;
import view.CustomViewPager;

/** Issue 4: the orders tab (in delivery, finished, by date), its search, ship and complete, from the app's start. */
public class OrdersTabTest extends OrderScreens {

    /**
     * The list is looked up again from the fragment's current view on each call, so it finds the
     * new list after the view is rebuilt. For the same reason, the tests call list(tab) each time
     * instead of keeping the first list.
     */
    private static XListView list(OrderFragment tab) {
        return tab.getView().findViewById(R.id.lv_order);
    }

    @Test
    public void ordersInDeliveryAreShippedAndCompleted() {
        XListView list = list(ordersTab(startLoggedIn()));
        waitForRows(list, 4);
        // The rows come newest day code first.
        assertEquals(Arrays.asList("#11", "#10", "#9", "#8"), codes(list));
        assertEquals("确认发货", shown(row(list, "8"), R.id.tv_operation));
        assertEquals("确定完成", shown(row(list, "11"), R.id.tv_operation));
        assertNull(shown(row(list, "10"), R.id.tv_operation));
        assertEquals("配送员:周师傅", text(row(list, "10"), R.id.tv_distribution_name));

        row(list, "8").findViewById(R.id.llay_see_close).performClick();
        View open = row(list, "8");
        assertEquals("收起", text(open, R.id.tv_see_close));
        assertEquals(2, ((android.view.ViewGroup) open.findViewById(R.id.llay_content)).getChildCount());
        assertEquals(View.VISIBLE, open.findViewById(R.id.llay_content).getVisibility());
        assertEquals("¥20.00", shown(open, R.id.tv_subtotal));
        assertEquals("¥22.40", shown(open, R.id.tv_amount));

        // Shipping #8 (order 1005) moves it to status 2, and its row's button then changes to the
        // complete action. Confirming #9 (order 1006) moves it to status 3, which takes it out of
        // the in-delivery list, so the count drops from 4 to 3.
        row(list, "8").findViewById(R.id.tv_operation).performClick();
        confirm("是否发货?");
        waitForToast("订单发货成功");
        assertEquals("2", field("1005", "status"));
        waitUntil(() -> "确定完成".equals(shown(row(list, "8"), R.id.tv_operation)));

        row(list, "9").findViewById(R.id.tv_operation).performClick();
        confirm("是否确认?");
        waitForToast("订单确认成功");
        waitForRows(list, 3);
        assertFalse(codes(list).contains("#9"));
        assertEquals("3", field("1006", "status"));
    }

    @Test
    public void ordersInDeliveryComeInPagesOfTen() {
        // Eight copies of 1005 make twelve in-delivery orders, which come as a page of ten and
        // then a second page of two.
        copyOrder("1005", 8);
        XListView list = list(ordersTab(startLoggedIn()));
        waitForRows(list, 10);
        loadMore(list);
        waitForRows(list, 12);
        // Finishing 1006 (#9) behind the app's back only shows after a pull reloads page one: ten
        // rows again, then one more from page two, so eleven in all.
        setField("1006", "status", "3");
        pull(list);
        waitForRows(list, 10);
        loadMore(list);
        waitForRows(list, 11);
        assertFalse(codes(list).contains("#9"));
    }

    @Test
    public void finishedListsTodaysOrders() {
        OrderFragment tab = ordersTab(startLoggedIn());
        waitForRows(list(tab), 4);
        tab.getView().findViewById(R.id.rlay_already_shipped).performClick();
        waitForRows(list(tab), 3);
        assertEquals(Arrays.asList("#6", "#5", "#3"), codes(list(tab)));
        assertEquals(LocalDate.now().toString(), text(tab.getView(), R.id.tv_order_date));
        assertNull(shown(row(list(tab), "3"), R.id.tv_operation));
    }

    private PopupWindow openDates(OrderFragment tab) {
        tab.getView().findViewById(R.id.llay_order_date).performClick();
        // Time moves on 300 ms before the latest popup is read, so the popup is taken only after
        // it has had time to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static String weekday(LocalDate day) {
        // getValue runs from 1 for Monday to 7 for Sunday, so subtracting 1 indexes the seven
        // characters from 0 to 6.
        return "周" + "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1);
    }

    /** Taps 上月/下月; the pager slides to the month while the popup is drawn, frame by frame. */
    private static void month(PopupWindow popup, int button) {
        View dates = popup.getContentView();
        dates.findViewById(button).performClick();
        Bitmap screen = Bitmap.createBitmap(dates.getWidth(), dates.getHeight(), Bitmap.Config.ARGB_8888);
        // 60 frames of 16 ms give the slide about 960 ms of drawn frames.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            dates.draw(new Canvas(screen));
        }
    }

    /** Taps the day's cell in the month page the popup shows. */
    private static void pick(PopupWindow popup, LocalDate day) {
        CustomViewPager pager = popup.getContentView().findViewById(R.id.viewpager);
        CalendarView page = null;
        // The page on show is the child whose left edge equals the pager's scroll. If no child
        // matches, page stays null and the month check below fails with an exception.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = (CalendarView) pager.getChildAt(i);
            }
        }
        assertEquals(day.getMonthValue(), page.getSelected().month);
        // The grid starts on Monday, so day 1 sits at cell (weekday value − 1) and day d sits at
        // cell (weekday value − 2 + d). For example, if the 1st is a Wednesday (value 3), the 10th
        // is cell 11: column 4, row 1.
        int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() - 2 + day.getDayOfMonth();
        float size = page.getWidth() / 7f;
        // Cells are square, a seventh of the page's width, and each tap lands in the middle of its
        // cell.
        float x = (cell % 7 + 0.5f) * size, y = (cell / 7 + 0.5f) * size;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPastDayPickedInTheCalendarListsThatDaysFinishedOrders() {
        OrderFragment tab = ordersTab(startLoggedIn());
        waitForRows(list(tab), 4);
        PopupWindow popup = openDates(tab);
        View dates = popup.getContentView();
        LocalDate today = LocalDate.now(), monthAgo = today.minusMonths(1);
        assertEquals(today.toString(), text(dates, R.id.tv_date));
        assertEquals(weekday(today), text(dates, R.id.tv_mouths));
        // No month after the current one can be reached, so the next button is hidden until the
        // pager has gone back.
        assertEquals(View.GONE, dates.findViewById(R.id.tv_next_date).getVisibility());

        month(popup, R.id.tv_pre_date);
        assertEquals(monthAgo.toString(), text(dates, R.id.tv_date));
        assertEquals(weekday(monthAgo), text(dates, R.id.tv_mouths));
        assertEquals(View.VISIBLE, dates.findViewById(R.id.tv_next_date).getVisibility());
        month(popup, R.id.tv_next_date);
        assertEquals(today.toString(), text(dates, R.id.tv_date));
        assertEquals(View.GONE, dates.findViewById(R.id.tv_next_date).getVisibility());

        LocalDate yesterday = today.minusDays(1);
        // On the 1st of a month, yesterday is in the month before, so the pager has to go back a
        // month before picking.
        if (yesterday.getMonthValue() != today.getMonthValue()) {
            month(popup, R.id.tv_pre_date);
        }
        pick(popup, yesterday);
        assertFalse(popup.isShowing());
        assertEquals(yesterday.toString(), text(tab.getView(), R.id.tv_order_date));
        // Picking a day switches the tab to its finished list, whose label takes the selected
        // color.
        assertEquals(ContextCompat.getColor(app, R.color.select),
                ((TextView) tab.getView().findViewById(R.id.tv_already_shipped)).getCurrentTextColor());
        waitForRows(list(tab), 2);
        assertEquals(Arrays.asList("#35", "#21"), codes(list(tab)));
    }

    @Test
    public void aFutureDayIsIgnoredAndADayWithoutOrdersShowsTheEmptyView() {
        OrderFragment tab = ordersTab(startLoggedIn());
        waitForRows(list(tab), 4);
        // The first popup is shown and dismissed at once, so the picks below go to a popup that
        // has been opened again after a dismiss.
        openDates(tab).dismiss();
        PopupWindow popup = openDates(tab);
        LocalDate today = LocalDate.now(), tomorrow = today.plusDays(1);
        // Tomorrow can only be tapped while it is in the shown month; on a month's last day, this
        // step is skipped.
        if (tomorrow.getMonthValue() == today.getMonthValue()) {
            pick(popup, tomorrow);
            assertTrue(popup.isShowing());
            assertEquals(today.toString(), text(tab.getView(), R.id.tv_order_date));
            popup.dismiss();
            popup = openDates(tab);
        }
        LocalDate quiet = today.minusMonths(1).withDayOfMonth(15);
        month(popup, R.id.tv_pre_date);
        pick(popup, quiet);
        assertFalse(popup.isShowing());
        View empty = tab.getView().findViewById(R.id.llay_not_order);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(tab).getVisibility());
        assertEquals(quiet.toString(), text(tab.getView(), R.id.tv_order_date));
    }

    @Test
    public void searchListsTheBuyersOrdersOfTheCurrentList() {
        IndexActivity home = startLoggedIn();
        OrderFragment tab = ordersTab(home);
        waitForRows(list(tab), 4);
        tab.getView().findViewById(R.id.imv_search).performClick();
        OrderSearchActivity search = open(home, OrderSearchActivity.class);
        XListView found = search.findViewById(R.id.lv_order_search);
        searchFor(search, "13800000001");
        waitForRows(found, 1);
        assertEquals(Arrays.asList("#10"), codes(found));
        // Position 1 is the first order row, because the list's header takes position 0, just as
        // waitForRows subtracts 2 for the header and the footer.
        found.performItemClick(row(found, "10"), 1, 0);
        assertEquals("1007", shadowOf(search).getNextStartedActivity().getStringExtra("orderId"));
        searchFor(search, "13900000000");
        waitUntil(() -> search.findViewById(R.id.llay_not_order).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, found.getVisibility());

        // Switching to the finished list first makes the next search look through finished orders
        // only.
        tab.getView().findViewById(R.id.rlay_already_shipped).performClick();
        tab.getView().findViewById(R.id.imv_search).performClick();
        OrderSearchActivity finished = open(home, OrderSearchActivity.class);
        XListView done = finished.findViewById(R.id.lv_order_search);
        searchFor(finished, "13800000002");
        waitForRows(done, 2);
        assertEquals(Arrays.asList("#3", "#17"), codes(done));
    }

    /** The search of orders in delivery, opened as the tab opens it, after a search that finds a first page of ten. */
    private OrderSearchActivity searchInDelivery() {
        copyOrder("1005", 10);
        agreed();
        savedAccount("101", "123456");
        // The search is built straight from an intent carrying type "doing", and ten copies of
        // 1005 make fourteen matches for the shared phone prefix: a page of ten, then four more.
        android.content.Intent doing = new android.content.Intent(app, OrderSearchActivity.class).putExtra("type", "doing");
        OrderSearchActivity search = org.robolectric.Robolectric.buildActivity(OrderSearchActivity.class, doing).setup().get();
        XListView found = search.findViewById(R.id.lv_order_search);
        searchFor(search, "1380000000");
        waitForRows(found, 10);
        return search;
    }

    @Test
    public void aNewSearchStartsAgainFromPageOne() {
        OrderSearchActivity search = searchInDelivery();
        XListView found = search.findViewById(R.id.lv_order_search);
        loadMore(found);
        waitForRows(found, 14);
        // After page two, a new query shows the single match for that phone in place of the
        // fourteen rows.
        searchFor(search, "13800000001");
        waitForRows(found, 1);
        assertEquals(Arrays.asList("#10"), codes(found));
    }

    @Test
    public void theTabSurvivesARebuiltViewAndSaysWhenTheNetworkFails() {
        copyOrder("1005", 8);
        IndexActivity home = startLoggedIn();
        OrderFragment tab = ordersTab(home);
        waitForRows(list(tab), 10);
        backend.stop();
        loadMore(list(tab));
        waitForToast("网络延迟,请稍后重试");
        // The failed page request leaves the page counter at 1.
        assertEquals(1, tab.page);
        row(list(tab), "8").findViewById(R.id.tv_operation).performClick();
        confirm("是否发货?");
        waitForToast("网络请求错误,请联系平台");

        home.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        waitForRows(list(tab), 10);
    }

    @Test
    public void searchRowsStartCollapsedAndAClosedConfirmUndimsTheScreen() {
        OrderSearchActivity search = searchInDelivery();
        XListView found = search.findViewById(R.id.lv_order_search);
        rows(found).get(0).findViewById(R.id.llay_see_close).performClick();
        assertEquals("收起", text(rows(found).get(0), R.id.tv_see_close));
        row(found, "8").findViewById(R.id.tv_operation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the confirm popup without answering must bring the window's alpha back to 1.
        shadowOf(app).getLatestPopupWindow().dismiss();
        assertEquals(1f, search.getWindow().getAttributes().alpha, 0f);

        searchFor(search, "13800000001");
        waitForRows(found, 1);
        // Rows from a new search start collapsed, even though a row was expanded in the earlier
        // result.
        assertEquals("查看", text(row(found, "10"), R.id.tv_see_close));
        assertEquals(View.GONE, row(found, "10").findViewById(R.id.llay_content).getVisibility());

        searchFor(search, "1380000000");
        waitForRows(found, 10);
        backend.stop();
        row(found, "8").findViewById(R.id.tv_operation).performClick();
        confirm("是否发货?");
        waitForToast("网络请求错误,请联系平台");
        searchFor(search, "13800000001");
        waitForToast("网络延迟,请稍后重试");
    }

    @Test
    public void theNoticeServiceReloadsTheOrdersTab() {
        copyOrder("1005", 8);
        // On this vendor phone, MainActivity starts the notice service, which is then run by hand.
        IndexActivity home = startLoggedInOnVendorPhone();
        XListView list = list(ordersTab(home));
        waitForRows(list, 10);
        loadMore(list);
        waitForRows(list, 12);
        copyOrder("1001", 1);
        setField("1007", "status", "3");
        runNoticeService();
        waitForRows(list, 10);
        assertFalse(codes(list).contains("#10"));
    }
}
