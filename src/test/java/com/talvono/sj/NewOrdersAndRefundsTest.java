package com.talvono.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import fragment.OrderFragment;
import fragment.ProcessedFragment;
import fragment.ProcessedNewOrderFragment;
import fragment.ProcessedRefundOrderFragment;

/** Issue 3: new orders, refunds, processed refunds and the order detail, from the app's start. */
public class NewOrdersAndRefundsTest extends OrderScreens {

    private XListView newOrders(IndexActivity home) {
        return fragment(home, ProcessedNewOrderFragment.class).getView().findViewById(R.id.lv_processed_order);
    }

    private XListView refunds(IndexActivity home) {
        home.findViewById(R.id.rlay_refund).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(home, ProcessedRefundOrderFragment.class).getView().findViewById(R.id.lv_processed_order);
    }

    private String badge() {
        View badge = ProcessedFragment.bgView;
        return badge.getVisibility() == View.VISIBLE ? text(badge, badge.getId()) : null;
    }

    @Test
    public void newOrdersAreAcceptedAndRefused() {
        IndexActivity home = startLoggedIn();
        XListView list = newOrders(home);
        waitForRows(list, 4);
        assertEquals(Arrays.asList("#15", "#14", "#13", "#12"), codes(list));

        row(list, "12").findViewById(R.id.tv_taking).performClick();
        confirm("是否接单?");
        waitForToast("订单接单成功");
        waitForRows(list, 3);
        assertEquals("1", field("1001", "status"));

        home.findViewById(R.id.llay_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView delivery = fragment(home, OrderFragment.class).getView().findViewById(R.id.lv_order);
        waitForRows(delivery, 5);
        assertTrue(codes(delivery).contains("#12"));

        home.findViewById(R.id.llay_processed).performClick();
        row(list, "13").findViewById(R.id.tv_single).performClick();
        confirm("是否拒单?");
        waitForToast("订单拒单成功");
        waitForRows(list, 2);
        assertEquals("4", field("1002", "status"));
    }

    @Test
    public void newOrdersComeInPagesOfTen() {
        copyOrder("1001", 9);
        IndexActivity home = startLoggedIn();
        XListView list = newOrders(home);
        waitForRows(list, 10);
        loadMore(list);
        waitForRows(list, 13);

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
        waitUntil(() -> "2".equals(badge()));
        XListView list = refunds(home);
        waitForRows(list, 3);
        assertEquals(Arrays.asList("#7", "#40", "#30"), codes(list));
        assertEquals("等待平台审核", shown(row(list, "30"), R.id.tv_refund_audit));
        assertEquals(View.GONE, row(list, "30").findViewById(R.id.llay_refund_operation).getVisibility());

        row(list, "7").findViewById(R.id.tv_refund_ok).performClick();
        confirm("同意退款?");
        waitForToast("订单同意退款成功");
        waitUntil(() -> "1".equals(badge()));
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
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("1017", next.getStringExtra("orderId"));
        SingleReasonActivity reason = org.robolectric.Robolectric.buildActivity(SingleReasonActivity.class, next).setup().get();
        EditText content = reason.findViewById(R.id.et_content);

        reason.findViewById(R.id.tv_commit).performClick();
        waitForToast("拒绝退款内容不能为空");
        char[] tooLong = new char[101];
        Arrays.fill(tooLong, '好');
        content.setText(new String(tooLong));
        waitForToast("最多输入100个汉字");
        assertEquals(100, content.getText().length());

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

        searchFor(search, "13900000000");
        waitUntil(() -> search.findViewById(R.id.llay_not_order).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, found.getVisibility());
    }

    @Test
    public void aNewRefundSearchStartsAgainFromPageOne() {
        copyOrder("1019", 10);
        agreed();
        savedAccount("101", "123456");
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

    private static void searchFor(android.app.Activity search, String phone) {
        ((EditText) search.findViewById(R.id.et_search)).setText(phone);
        search.findViewById(R.id.tv_search).performClick();
    }
}
