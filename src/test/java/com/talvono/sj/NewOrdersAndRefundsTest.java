/*
 * Robolectric tests that start the app logged in and drive its new-order list, refund list,
 * processed-refund screen, refund search, order detail and order map. Each test changes the
 * backend's order records through helpers such as setField and copyOrder, or stops the backend,
 * and then waits for rows, toasts or view states before checking the stored fields. The tests
 * share Robolectric's main looper and its record of toasts. Where the same message is expected
 * twice, ShadowToast.reset clears that record between the waits so the second wait needs a new
 * toast.
 */
package com.talvono.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.com.cctest.view.XListView;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import fragment.ProcessedFragment;
import fragment.ProcessedNewOrderFragment;
import fragment.ProcessedRefundOrderFragment;

/** Issue 3: new orders, refunds, processed refunds and the order detail, from the app's start. */
public class NewOrdersAndRefundsTest extends OrderScreens {

    /**
     * Reads the list from the new-order fragment without tapping any tab, so callers rely on that
     * fragment already having a view. Both order fragments use the id lv_processed_order, so the
     * lookup has to start from the right fragment's view.
     */
    private XListView newOrders(IndexActivity home) {
        return fragment(home, ProcessedNewOrderFragment.class).getView().findViewById(R.id.lv_processed_order);
    }

    /**
     * The main looper is idled after the tab click so that the click's queued work has run before
     * the refund fragment's view is read.
     */
    private XListView refunds(IndexActivity home) {
        home.findViewById(R.id.rlay_refund).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(home, ProcessedRefundOrderFragment.class).getView().findViewById(R.id.lv_processed_order);
    }

    /**
     * Returns null while the static badge view is hidden, so a wait such as "2".equals(badge())
     * stays false until the badge is both visible and showing that number.
     */
    private String badge() {
        View badge = ProcessedFragment.bgView;
        return badge.getVisibility() == View.VISIBLE ? text(badge, badge.getId()) : null;
    }

    /**
     * Accepting #12 (order 1001) sets its status to 1, removes it from the new list (4 rows become
     * 3) and adds it to the delivery list, which then has 5 rows. Refusing #13 (order 1002) sets
     * status 4 and leaves 2 rows.
     */
    @Test
    public void newOrdersAreAcceptedAndRefused() {
        IndexActivity home = startLoggedIn();
        XListView list = newOrders(home);
        waitForRows(list, 4);
        // Rows are listed by daycode, highest first.
        assertEquals(Arrays.asList("#15", "#14", "#13", "#12"), codes(list));

        row(list, "12").findViewById(R.id.tv_taking).performClick();
        confirm("是否接单?");
        waitForToast("订单接单成功");
        waitForRows(list, 3);
        assertEquals("1", field("1001", "status"));

        ListView delivery = ordersTab(home).getView().findViewById(R.id.lv_order);
        waitForRows(delivery, 5);
        assertTrue(codes(delivery).contains("#12"));

        // Goes back to the processed tab before the new-order list is used again.
        home.findViewById(R.id.llay_processed).performClick();
        row(list, "13").findViewById(R.id.tv_single).performClick();
        confirm("是否拒单?");
        waitForToast("订单拒单成功");
        waitForRows(list, 2);
        assertEquals("4", field("1002", "status"));
    }

    @Test
    public void newOrdersComeInPagesOfTen() {
        // Nine copies plus the four seeded new orders give 13. The first page shows 10 and one
        // load-more shows all 13.
        copyOrder("1001", 9);
        IndexActivity home = startLoggedIn();
        XListView list = newOrders(home);
        waitForRows(list, 10);
        loadMore(list);
        waitForRows(list, 13);

        // Once order 1004 is accepted, 12 new orders remain. The pull returns to the first page of
        // 10, without #15, the next page brings the count to 12, and a third load only raises the
        // no-more toast.
        setField("1004", "status", "1");
        pull(list);
        waitForRows(list, 10);
        assertFalse(codes(list).contains("#15"));
        loadMore(list);
        waitForRows(list, 12);
        loadMore(list);
        waitForToast("没有更多新订单");
        assertEquals(12, rows(list).size());
    }

    @Test
    public void withoutNewOrdersTheEmptyViewShows() {
        // Status 4 is the refused state set in the test above, so no new orders are left to list.
        for (String id : new String[]{"1001", "1002", "1003", "1004"}) {
            setField(id, "status", "4");
        }
        IndexActivity home = startLoggedIn();
        View page = fragment(home, ProcessedNewOrderFragment.class).getView();
        waitUntil(() -> page.findViewById(R.id.llay_order_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.lv_processed_order).getVisibility());
    }

    @Test
    public void anOrderTheBuyerAskedToRefundIsNotAccepted() {
        IndexActivity home = startLoggedIn();
        XListView list = newOrders(home);
        waitForRows(list, 4);
        // The refund flag is set after the list has loaded, so row #14 is still shown. Accepting
        // it is turned down with a toast, the row is dropped and the stored status stays 0.
        setField("1003", "is_reback", "4");
        row(list, "14").findViewById(R.id.tv_taking).performClick();
        confirm("是否接单?");
        waitForToast("用户已退款");
        waitForRows(list, 3);
        assertEquals("0", field("1003", "status"));
    }

    @Test
    public void agreeingToARefundLowersTheBadge() {
        IndexActivity home = startLoggedIn();
        // The badge starts at 2.
        waitUntil(() -> "2".equals(badge()));
        XListView list = refunds(home);
        waitForRows(list, 3);
        // #30 is already waiting for platform review, so its operation bar is hidden.
        assertEquals(Arrays.asList("#7", "#40", "#30"), codes(list));
        assertEquals("等待平台审核", shown(row(list, "30"), R.id.tv_refund_audit));
        assertEquals(View.GONE, row(list, "30").findViewById(R.id.llay_refund_operation).getVisibility());

        tap(row(list, "7").findViewById(R.id.tv_refund_ok));
        confirm("同意退款?");
        waitForToast("订单同意退款成功");
        waitUntil(() -> "1".equals(badge()));
        // After the agreement for #7 (order 1016) the badge falls to 1 and #7 moves behind #40
        // with the same review text as #30.
        waitUntil(() -> codes(list).equals(Arrays.asList("#40", "#7", "#30")));
        assertEquals("等待平台审核", shown(row(list, "7"), R.id.tv_refund_audit));
        assertEquals("1", field("1016", "is_reback"));
    }

    @Test
    public void refusingARefundNeedsAReason() {
        IndexActivity home = startLoggedIn();
        XListView list = refunds(home);
        waitForRows(list, 3);
        row(list, "40").findViewById(R.id.tv_refund_no).performClick();
        // Refusing opens no screen by itself under Robolectric, so the reason screen is built by
        // hand from the recorded intent, which carries orderId 1017.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("1017", next.getStringExtra("orderId"));
        SingleReasonActivity reason = org.robolectric.Robolectric.buildActivity(SingleReasonActivity.class, next).setup().get();
        EditText content = reason.findViewById(R.id.et_content);

        reason.findViewById(R.id.tv_commit).performClick();
        waitForToast("拒绝退款内容不能为空");
        // 101 characters, one over the limit: the field keeps 100 and shows a toast.
        char[] tooLong = new char[101];
        Arrays.fill(tooLong, '好');
        content.setText(new String(tooLong));
        waitForToast("最多输入100个汉字");
        assertEquals(100, content.getText().length());

        // The text includes an ampersand and is stored verbatim in refusereason, while is_reback
        // becomes 3.
        content.setText("菜品已按时送达 & 完好");
        reason.findViewById(R.id.tv_commit).performClick();
        waitForToast("拒绝退款成功");
        assertTrue(reason.isFinishing());
        assertEquals("3", field("1017", "is_reback"));
        assertEquals("菜品已按时送达 & 完好", field("1017", "refusereason"));
    }

    @Test
    public void processedRefundsAreSearchedByPhone() {
        IndexActivity home = startLoggedIn();
        refunds(home);
        fragment(home, ProcessedRefundOrderFragment.class).getView().findViewById(R.id.imv_refund_process).performClick();
        RefundProcessActivity processed = open(home, RefundProcessActivity.class);
        XListView list = processed.findViewById(R.id.lv_processed_order);
        waitForRows(list, 2);
        assertEquals(Arrays.asList("#24", "#19"), codes(list));
        assertEquals("平台已退款", text(row(list, "19"), R.id.tv_order_status));
        // The position passed is the row's index plus one in both lists: #19 is the second row
        // here (position 2) and the first in the search results (position 1). Either click starts
        // a screen with orderId 1021.
        list.performItemClick(row(list, "19"), 2, 0);
        assertEquals("1021", shadowOf(processed).getNextStartedActivity().getStringExtra("orderId"));

        ((ViewGroup) processed.findViewById(R.id.llay_more)).getChildAt(0).performClick();
        OrderRefundSearchActivity search = open(processed, OrderRefundSearchActivity.class);
        XListView found = search.findViewById(R.id.lv_order_search);
        searchFor(search, "13800000007");
        waitForRows(found, 1);
        assertEquals(Arrays.asList("#19"), codes(found));
        found.performItemClick(row(found, "19"), 1, 0);
        assertEquals("1021", shadowOf(search).getNextStartedActivity().getStringExtra("orderId"));

        // A number with no match shows llay_not_order and hides the result list.
        searchFor(search, "13900000000");
        waitUntil(() -> search.findViewById(R.id.llay_not_order).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, found.getVisibility());
    }

    @Test
    public void aNewRefundSearchStartsAgainFromPageOne() {
        // Ten copies of order 1019 are added. The prefix search fills a first page of 10 and then
        // 12 after load-more. An exact number afterwards lists only #19, so rows from the earlier
        // search are not kept.
        copyOrder("1019", 10);
        agreed();
        savedAccount("101", "123456");
        // The search screen is built directly after agreed() and savedAccount, without passing
        // through the home screen.
        OrderRefundSearchActivity search = org.robolectric.Robolectric.buildActivity(OrderRefundSearchActivity.class).setup().get();
        XListView found = search.findViewById(R.id.lv_order_search);
        searchFor(search, "1380000000");
        waitForRows(found, 10);
        loadMore(found);
        waitForRows(found, 12);
        searchFor(search, "13800000007");
        waitForRows(found, 1);
        assertEquals(Arrays.asList("#19"), codes(found));
    }

    @Test
    public void theListsSurviveRebuiltViewsAndSayWhenTheNetworkFails() {
        // This gives 13 new orders and 10 refunds, so both lists fill a first page of 10.
        copyOrder("1001", 9);
        copyOrder("1016", 7);
        IndexActivity home = startLoggedIn();
        XListView list = newOrders(home);
        waitForRows(list, 10);
        XListView refunds = refunds(home);
        waitForRows(refunds, 10);
        backend.stop();
        loadMore(refunds);
        waitForToast("网络延迟,请稍后重试");
        // A failed load-more leaves the page counter at 1.
        assertEquals(1, fragment(home, ProcessedRefundOrderFragment.class).page);
        tap(row(refunds, "40").findViewById(R.id.tv_refund_ok));
        confirm("同意退款?");
        // A failed action shows a different toast from a failed list load.
        waitForToast("网络请求错误,请联系平台");

        ShadowToast.reset();
        home.findViewById(R.id.rlay_new_order).performClick();
        waitForToast("网络延迟,请稍后重试");
        ShadowToast.reset();
        loadMore(list);
        waitForToast("网络延迟,请稍后重试");
        assertEquals(1, fragment(home, ProcessedNewOrderFragment.class).page);
        rows(list).get(0).findViewById(R.id.tv_taking).performClick();
        confirm("是否接单?");
        waitForToast("网络请求错误,请联系平台");

        // Detaching and reattaching each fragment rebuilds its view. newOrders is therefore called
        // again, because the old list belongs to the discarded view, and the ten rows load again
        // once the view is rebuilt.
        for (android.support.v4.app.Fragment f : new android.support.v4.app.Fragment[]{
                fragment(home, ProcessedNewOrderFragment.class), fragment(home, ProcessedRefundOrderFragment.class)}) {
            home.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
            home.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        }
        waitForRows(newOrders(home), 10);
    }

    @Test
    public void processedRefundsSayWhenTheNetworkFails() {
        agreed();
        savedAccount("101", "123456");
        // The processed-refund and search screens are both built before the backend stops, so only
        // the pull and the search run against the stopped backend.
        RefundProcessActivity processed = org.robolectric.Robolectric.buildActivity(RefundProcessActivity.class).setup().get();
        XListView list = processed.findViewById(R.id.lv_processed_order);
        waitForRows(list, 2);
        OrderRefundSearchActivity search = org.robolectric.Robolectric.buildActivity(OrderRefundSearchActivity.class).setup().get();
        backend.stop();
        pull(list);
        waitForToast("网络延迟,请稍后重试");
        ShadowToast.reset();
        searchFor(search, "13800000007");
        waitForToast("网络延迟,请稍后重试");
    }

    /** A cost line whose name has a payment word but no ASCII ( ) pair. */
    @Test
    public void aCostLineWithoutAsciiBracketsIsShownPlain() {
        // Each name contains a payment word but no ASCII "(" ")" pair: full-width brackets, a
        // space, and the brackets in reverse order. Each name must be shown unchanged. The name is
        // concatenated into JSON, which only works because none of the names contain a quote.
        for (String name : new String[]{"订单总价（已支付）", "订单总价 货到支付", "订单总价)货到支付("}) {
            view.OrderInformationAmountContentView line = new view.OrderInformationAmountContentView(app);
            line.setFormat(new com.google.gson.Gson().fromJson("{\"name\":\"" + name + "\",\"content\":\"¥36.00\"}",
                    bean.OrderInformationBean.MsgBean.Costdetail.class));
            assertEquals(name, text(line, R.id.tv_name));
        }
    }

    /**
     * Clicks the row at its own adapter position, then waits until the order number is filled in,
     * so the detail has loaded before the caller reads it.
     */
    private OrderInformationActivity detailFrom(android.app.Activity from, ListView list, String daycode) {
        View row = row(list, daycode);
        list.performItemClick(row, list.getPositionForView(row), 0);
        OrderInformationActivity detail = open(from, OrderInformationActivity.class);
        waitUntil(() -> !text(detail, R.id.tv_order_sno).isEmpty());
        return detail;
    }

    /**
     * Searches the whole window, from its decor view.
     */
    private static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Turns each child of box into one line of the texts for ids, separated by single spaces, for
     * example "宫保鸡丁 1 ¥28.00". No space is added until the line already has text, so an empty
     * first text does not produce a leading space.
     */
    private static java.util.List<String> lines(ViewGroup box, int... ids) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            StringBuilder line = new StringBuilder();
            for (int id : ids) {
                line.append(line.length() > 0 ? " " : "").append(text(box.getChildAt(i), id));
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * The toast record is cleared at the end, so the next call's toast has to be a new one even
     * when its text is the same.
     */
    private void act(OrderInformationActivity detail, int button, String title, String toast) {
        tap(detail.findViewById(button));
        confirm(title);
        waitForToast(toast);
        ShadowToast.reset();
    }

    @Test
    public void theDetailShowsTheOrderAndItsButtonsFollowItsState() {
        IndexActivity home = startLoggedIn();
        XListView list = newOrders(home);
        waitForRows(list, 4);
        OrderInformationActivity detail = detailFrom(home, list, "12");
        assertEquals("张女士", text(detail, R.id.tv_customer_name));
        assertEquals("13800000001", text(detail, R.id.tv_customer_phone));
        assertEquals("西湖区文二路58号3幢201室", text(detail, R.id.tv_customer_address));
        assertEquals("#第4次下单", text(detail, R.id.tv_customer_place));
        assertEquals(Arrays.asList("宫保鸡丁 1 ¥28.00", "米饭 2 ¥2.00"),
                lines(detail.findViewById(R.id.llay_content), R.id.tv_shop_name, R.id.tv_shop_num, R.id.tv_shop_price));
        // The total is 32.00 + 4.00 = 36.00, and the expected income is 36.00 − 2.56 = 33.44. This
        // name uses ASCII brackets, unlike the test above.
        assertEquals(Arrays.asList("商品小计 ¥32.00", "配送费 ¥4.00", "平台服务费 -¥2.56", "订单总价(已支付) ¥36.00", "本单预计收入 ¥33.44"),
                lines(detail.findViewById(R.id.llay_amount), R.id.tv_name, R.id.tv_content));
        assertEquals("88001001", text(detail, R.id.tv_order_sno));
        // Only the time of day is compared, not the date.
        assertTrue(text(detail, R.id.tv_order_time).endsWith(" 11:20:00"));
        assertEquals("少放辣", text(detail, R.id.tv_order_remarks));
        assertEquals("等待处理", text(detail, R.id.tv_order_status));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llay_order_operation).getVisibility());

        // The states are checked in order. Accepting sets status 1, hides the accept/refuse bar
        // and turns the button into 确认发货. Shipping shows 等待用户确认 and 确认完成. Confirming sets status
        // 3, hides the button bar and shows the print button.
        act(detail, R.id.tv_taking, "是否接单?", "订单接单成功");
        waitUntil(() -> "确认发货".equals(shown(detail.getWindow().getDecorView(), R.id.tv_complete)));
        assertEquals("1", field("1001", "status"));
        assertEquals(View.GONE, detail.findViewById(R.id.llay_order_operation).getVisibility());
        act(detail, R.id.tv_complete, "是否发货?", "订单发货成功");
        waitUntil(() -> "等待用户确认".equals(text(detail, R.id.tv_order_status)));
        assertEquals("确认完成", text(detail, R.id.tv_complete));
        act(detail, R.id.tv_complete, "是否确认?", "订单确认成功");
        waitUntil(() -> detail.findViewById(R.id.tv_print).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.llay_complete).getVisibility());
        assertEquals("3", field("1001", "status"));
    }

    @Test
    public void refusingInTheDetailClosesItAndRefundsAreDecidedThere() {
        IndexActivity home = startLoggedIn();
        XListView list = newOrders(home);
        waitForRows(list, 4);
        OrderInformationActivity detail = detailFrom(home, list, "13");
        // Refusing from the detail closes that screen and sets order 1002 to status 4.
        tap(detail.findViewById(R.id.tv_single));
        confirm("是否拒单?");
        waitUntil(detail::isFinishing);
        assertEquals("4", field("1002", "status"));

        XListView refunds = refunds(home);
        waitForRows(refunds, 3);
        // The refund detail for #7 shows the buyer's reason and the refund bar instead of the
        // complete bar. Agreeing hides the refund bar, sets is_reback 1 and lowers the badge to 1.
        OrderInformationActivity refund = detailFrom(home, refunds, "7");
        assertEquals("退款中", text(refund, R.id.tv_order_status));
        assertEquals("顾客申请退款:不想要了", text(refund, R.id.tv_order_process));
        assertEquals(View.VISIBLE, refund.findViewById(R.id.llay_refund_operation).getVisibility());
        assertEquals(View.GONE, refund.findViewById(R.id.llay_complete).getVisibility());
        act(refund, R.id.tv_refund_ok, "同意退款?", "订单同意退款成功");
        waitUntil(() -> refund.findViewById(R.id.llay_refund_operation).getVisibility() == View.GONE);
        assertEquals("1", field("1016", "is_reback"));
        waitUntil(() -> "1".equals(badge()));

        OrderInformationActivity other = detailFrom(home, refunds, "40");
        // Refusing from the detail opens the same reason screen as the list does, for order 1017.
        tap(other.findViewById(R.id.tv_refund_no));
        Intent reason = shadowOf(other).getNextStartedActivity();
        assertEquals(SingleReasonActivity.class.getName(), reason.getComponent().getClassName());
        assertEquals("1017", reason.getStringExtra("orderId"));
    }

    @Test
    public void theDetailSaysWhenTheNetworkFails() {
        IndexActivity home = startLoggedIn();
        XListView list = newOrders(home);
        waitForRows(list, 4);
        // Both detail screens are opened before the backend stops. On this screen, accepting and
        // agreeing both show the delay toast, unlike the request-error toast that the list rows
        // show.
        OrderInformationActivity detail = detailFrom(home, list, "12");
        XListView refunds = refunds(home);
        waitForRows(refunds, 3);
        OrderInformationActivity refund = detailFrom(home, refunds, "7");
        backend.stop();
        act(detail, R.id.tv_taking, "是否接单?", "网络延迟,请稍后重试");
        act(refund, R.id.tv_refund_ok, "同意退款?", "网络延迟,请稍后重试");
        // A detail opened while the backend is down also reports the delay toast.
        org.robolectric.Robolectric.buildActivity(OrderInformationActivity.class,
                new Intent(app, OrderInformationActivity.class).putExtra("orderId", "1001")).setup();
        waitForToast("网络延迟,请稍后重试");
    }

    /** Opens the map of the detail and draws it, as the screen does when it shows: the map reports it has loaded. */
    private java.util.List<String> mapMarkers(OrderInformationActivity detail) {
        View map = detail.findViewById(R.id.llay_see_map);
        waitUntil(map::isEnabled);
        map.performClick();
        OrderMapActivity page = open(detail, OrderMapActivity.class);
        com.amap.api.maps2d.MapView mapView = page.findViewById(R.id.map_view);
        // A 400×800 canvas is redrawn inside the wait until the map reports markers. Without the
        // draw the markers are not checked as loaded.
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(400, 800, android.graphics.Bitmap.Config.ARGB_8888);
        waitUntil(() -> {
            mapView.draw(new android.graphics.Canvas(screen));
            return !mapView.getMap().getMapScreenMarkers().isEmpty();
        });
        java.util.List<String> markers = new java.util.ArrayList<>();
        for (com.amap.api.maps2d.model.Marker m : mapView.getMap().getMapScreenMarkers()) {
            // Coordinates are rounded to four decimals, for example "30.2770,120.1330".
            markers.add(String.format("%.4f,%.4f", m.getPosition().latitude, m.getPosition().longitude));
        }
        return markers;
    }

    @Test
    public void theMapShowsTheShopTheBuyerAndTheCourier() {
        IndexActivity home = startLoggedIn();
        XListView list = newOrders(home);
        waitForRows(list, 4);
        // Order #15's map has two markers, and a toast reports that no courier has taken it.
        assertEquals(Arrays.asList("30.2770,120.1330", "30.2968,120.1405"), mapMarkers(detailFrom(home, list, "15")));
        waitForToast("配送员未接单");

        ListView delivery = ordersTab(home).getView().findViewById(R.id.lv_order);
        // Without an accepted order the delivery list has 4 rows, not the 5 seen after an
        // acceptance.
        waitForRows(delivery, 4);
        // Order #10 has three markers, and the first one is the same as in order #15.
        assertEquals(Arrays.asList("30.2770,120.1330", "30.2826,120.1402", "30.2801,120.1385"),
                mapMarkers(detailFrom(home, delivery, "10")));
    }

    @Test
    public void theDetailAndItsMapSayWhenThePositionCannotBeFetched() {
        IndexActivity home = startLoggedIn();
        XListView list = newOrders(home);
        waitForRows(list, 4);
        OrderInformationActivity detail = detailFrom(home, list, "15");
        View map = detail.findViewById(R.id.llay_see_map);
        waitUntil(map::isEnabled);
        map.performClick();
        OrderMapActivity page = open(detail, OrderMapActivity.class);
        backend.stop();
        ShadowToast.reset();
        tap(page.findViewById(R.id.tv_dispatcher));
        // Tapping tv_dispatcher shows a loading dialog. Two seconds of looper time then pass,
        // after which the dialog must be closed and the delay toast shown.
        android.app.AlertDialog loading = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        waitForToast("网络延迟,请稍后重试");
        assertFalse(loading.isShowing());
        ShadowToast.reset();
        org.robolectric.Robolectric.buildActivity(OrderInformationActivity.class,
                new Intent(app, OrderInformationActivity.class).putExtra("orderId", "1004")).setup();
        waitUntil(() -> ShadowToast.shownToastCount() == 2); // the order and its position
    }

    @Test
    public void theNoticeServiceReloadsNewOrdersAndRefunds() {
        // Uses the vendor-phone login, unlike the other tests, before running the notice service.
        IndexActivity home = startLoggedInOnVendorPhone();
        XListView list = newOrders(home);
        waitForRows(list, 4);
        XListView refunds = refunds(home);
        waitForRows(refunds, 3);
        waitUntil(() -> "2".equals(badge()));

        // One extra new order and a cleared refund on order 1016 (is_reback 1) are set before the
        // service runs.
        copyOrder("1001", 1);
        setField("1016", "is_reback", "1");
        runNoticeService();
        // The adapter count minus two is compared with five, which is the four seeded orders plus
        // the copy.
        waitUntil(() -> list.getAdapter().getCount() - 2 == 5);
        waitUntil(() -> "1".equals(badge()));
        waitUntil(() -> codes(refunds).equals(Arrays.asList("#40", "#7", "#30")));
    }

    @Test
    public void theNoticeServiceReloadsFromTheFirstPage() {
        // As in the paging test, 13 orders fill the list over two pages. After order 1004 is
        // accepted, the service reload returns to a first page of 10 without #15.
        copyOrder("1001", 9);
        IndexActivity home = startLoggedInOnVendorPhone();
        XListView list = newOrders(home);
        waitForRows(list, 10);
        loadMore(list);
        waitForRows(list, 13);
        setField("1004", "status", "1");
        runNoticeService();
        waitForRows(list, 10);
        assertFalse(codes(list).contains("#15"));
    }
}
