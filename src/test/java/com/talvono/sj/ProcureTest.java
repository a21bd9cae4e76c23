package com.talvono.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.lorbetec.order.OrderDetFrameActivity;
import com.lorbetec.order.OrderlistActivity;
import com.lorbetec.order.RefundActivity;
import com.talvono.sj.wxapi.WXPayEntryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import myclass.DBOpenHelper;

import org.com.cctest.view.XListView;

/** Procurement: the supplier shop and its cart, checkout, addresses, payment and purchase orders. */
public class ProcureTest extends StandInTest {

    // ---- helpers ----

    /** Advances the main looper's clock (posted delays, animations, layout). */
    private static void run(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each poll first advances the main looper by 50 ms, so replies and delayed posts queued on
     * the main thread get run between checks of the condition.
     */
    private static void until(BooleanSupplier condition) {
        waitUntil(() -> {
            run(50);
            return condition.getAsBoolean();
        });
    }

    /**
     * A tap the double-click guard lets through: its last click time (a static, kept from earlier tests on another
     * clock) is brought to now, then 600 ms pass.
     */
    private static void tap(View v) {
        // Called only for its side effect: it stores the current clock as the guard's last click,
        // so the 600 ms that follow put the performClick below past the guard.
        myclass.Util.isFastDoubleClick();
        run(600);
        // Tests often pass a label or image whose row or container holds the listener, so this
        // climbs to the nearest ancestor that has one; if no ancestor has one, the climb ends in
        // an exception instead of a quiet miss.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        // performClick returns true only when a listener ran, so this also asserts that the tap
        // was handled.
        assertTrue(v.performClick());
        // Lets work that the click posted with no or a short delay run before the caller checks
        // the screen.
        run(10);
    }

    /** The shown views with this content description. */
    private static ArrayList<View> shown(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        // A ViewGroup searches only its VISIBLE children, so hidden or gone views are never
        // returned; matching is a case-insensitive substring match on the content description.
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    private static View desc(View root, String description) {
        // get(0) throws when nothing matching is shown, so a missing button stops the test at this
        // call.
        return shown(root, description).get(0);
    }

    private static TextView withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // With FIND_VIEWS_WITH_TEXT only TextViews match, which makes the cast below hold, but
        // matching is by substring, so the loop keeps only an exact match.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (text.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        // Callers that need the view either assert it is not null or dereference it directly.
        return null;
    }

    /** The shown row at an adapter position (headers included), scrolled into view; null while the list has none. */
    private static View row(AbsListView list, int position) {
        // setSelection scrolls the position into view, and the 100 ms run lets the layout pass
        // place the children before they are read.
        list.setSelection(position);
        run(100);
        // Children are indexed from the first visible position, and headers count as positions, so
        // position 1 is usually the first data row.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A text of a shown row, or null while the list is being filled again (no row yet, or the header or footer). */
    private static String rowText(AbsListView list, int position, int id) {
        View row = row(list, position);
        // Returns null instead of failing, so until() can keep polling while the adapter is
        // swapped or rows are rebuilt.
        return row == null || row.findViewById(id) == null ? null : text(row, id);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks the intent's target first, so a wrong navigation fails here rather than building
        // an unrelated screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen comes back after one it opened has closed (onStart runs again). */
    private static <T extends Activity> T back(ActivityController<T> screen) {
        // The same activity instance comes back, so views the test already holds, such as its
        // list, show whatever the screen reloads.
        return screen.pause().stop().restart().resume().get();
    }

    private static AlertDialog dialog() {
        // The most recently created alert, so callers compare instances to tell a new alert from
        // one shown earlier, as cannotReach does.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String dialogTitle() {
        return shadowOf(dialog()).getTitle().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private JsonObject order(String id) {
        // Reads the live backend state; null once the order has been deleted, which the delete
        // test relies on.
        return backend.byField("purchaseorders", "id", id);
    }

    private JsonObject shop() {
        // The first shop in the backend state; the balance tests read its shopcost.
        return backend.state.getAsJsonArray("shops").get(0).getAsJsonObject();
    }

    /** The merchant opens the supplier shop (its screens start by intent; the store tile is hidden). */
    private ShopOrderDishesActivity22 openSupplier() {
        // Logs in first; the goods requests below depend on the logged-in session.
        startLoggedIn();
        Intent intent = new Intent(app, ShopOrderDishesActivity22.class);
        intent.putExtra("shopid", "20");
        intent.putExtra("shopname", "优选食材供应站");
        ShopOrderDishesActivity22 shop = Robolectric.buildActivity(ShopOrderDishesActivity22.class, intent).setup().get();
        // The 上海青 row appears only after the shop's goods reply has been bound to the grid, so
        // later taps find real rows.
        until(() -> goodsRow(shop, "上海青") != null);
        return shop;
    }

    private static View goodsRow(Activity shop, String name) {
        // Scans only the grid's current children, so goods of another category, or goods not laid
        // out, give null.
        ViewGroup grid = shop.findViewById(R.id.gv_goodds);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (name.equals(text(child, R.id.goodsname))) {
                return child;
            }
        }
        return null;
    }

    private int cartUnits(String column, String where, String value) {
        // Column and where are spliced into the SQL and only the value is bound, so callers pass
        // fixed column names; count(*) always yields one row.
        Cursor c = new DBOpenHelper(app).getReadableDatabase().rawQuery("select " + column + " from cart where " + where + "=?", new String[]{value});
        // Only the first matching row is read, and a missing row reads as 0, so a removed line and
        // a line never added look the same.
        int n = c.moveToNext() ? c.getInt(0) : 0;
        c.close();
        return n;
    }

    // ---- shop and goods ----

    @Test
    public void supplierShopShowsGoodsAndPlusMinusChangeTheCart() {
        ShopOrderDishesActivity22 shop = openSupplier();
        until(() -> "优选食材供应站".equals(text(shop.findViewById(R.id.top), R.id.tv_title)));
        ListView types = shop.findViewById(R.id.lv_goodsstyle);
        assertEquals(2, types.getAdapter().getCount());
        assertNotNull(withText(shop.findViewById(R.id.root_shoptype2), "叶菜类"));
        assertNotNull(goodsRow(shop, "菠菜"));

        // 上海青 costs 3.5: two adds give badge 2 and total 7.0, one removal gives 1 and 3.5, and the
        // cart table keeps one unit for goodsid 2001.
        View plus = desc(goodsRow(shop, "上海青"), "增加");
        tap(plus);
        tap(desc(goodsRow(shop, "上海青"), "增加"));
        assertEquals("2", text(shop, R.id.order_num));
        assertEquals("7.0", text(shop, R.id.order_total));
        assertEquals("2", text(goodsRow(shop, "上海青"), R.id.goodscoust));
        tap(desc(goodsRow(shop, "上海青"), "减少"));
        assertEquals("1", text(shop, R.id.order_num));
        assertEquals("3.5", text(shop, R.id.order_total));
        assertEquals(1, cartUnits("goodscount", "goodsid", "2001"));

        // The second category in the type list holds the option goods such as 东北大米.
        types.performItemClick(row(types, 1), 1, 1);
        run(100);
        until(() -> goodsRow(shop, "东北大米") != null);
        View rice = goodsRow(shop, "东北大米");
        // Goods with options show a pick-option button instead of the plus and minus controls.
        assertEquals(View.VISIBLE, withText(rice, "选规格").getVisibility());
        assertEquals(View.GONE, rice.findViewById(R.id.ll_choose_option).getVisibility());

        // the cart popup with the plain line and an option line: its +/− move the badge and total as the list's do
        tap(withText(rice, "选规格"));
        DishesParticularActivity22 detail = start(DishesParticularActivity22.class, shadowOf(shop).getNextStartedActivity());
        until(() -> "东北大米".equals(text(detail, R.id.det_name)));
        // Adds one 东北大米 line at its default option, 35.0, so the cart becomes 上海青 3.5 plus rice
        // 35.0, badge 2, total 38.5.
        tap(detail.findViewById(R.id.det_add));
        tap(shop.findViewById(R.id.rl_shopbox));
        ListView cart = shop.findViewById(R.id.list); // under its header
        // Plus on the plain line: 上海青 goes to 2 units, badge 3, total 2 × 3.5 + 35.0 = 42.0.
        tap(desc(row(cart, 1), "增加"));
        assertEquals("2", text(row(cart, 1), R.id.goodscoust));
        assertEquals("3", text(shop, R.id.order_num));
        assertEquals("42.0", text(shop, R.id.order_total));
        // Plus on the option line leaves it at one unit; the minus below then gives badge 2 and
        // 3.5 + 35.0 = 38.5, showing the option line added nothing.
        tap(desc(row(cart, 2), "增加"));
        assertEquals("1", text(row(cart, 2), R.id.goodscoust));
        tap(desc(row(cart, 1), "减少"));
        assertEquals("2", text(shop, R.id.order_num));
        assertEquals("38.5", text(shop, R.id.order_total));
    }

    @Test
    public void goodsDetailCountsOnlyAcceptedAddsAndItsCartPopupAddsAndClears() {
        ShopOrderDishesActivity22 shop = openSupplier();
        tap(desc(goodsRow(shop, "菠菜"), "商品图片"));
        DishesActivity22 detail = start(DishesActivity22.class, shadowOf(shop).getNextStartedActivity());
        until(() -> "菠菜".equals(text(detail, R.id.det_name)));
        // 菠菜 stock allows three units, so the fourth add is refused with the stock alert checked
        // below.
        for (int i = 0; i < 4; i++) {
            tap(detail.findViewById(R.id.det_add));
        }
        // Gives the replies to the four adds time to arrive before the alert is read.
        run(1000);
        assertEquals("库存不足", shadowOf(dialog()).getMessage().toString());
        // Three accepted adds minus one gives 2; had the refused add been counted, the cart would
        // hold 3.
        tap(detail.findViewById(R.id.det_del)); // the refused fourth add is not counted
        assertEquals(2, cartUnits("goodscount", "goodsid", "2002"));

        tap(detail.findViewById(R.id.rr_kkk));
        ListView cart = detail.findViewById(R.id.list);
        // Plus in the detail's cart popup raises 菠菜 from 2 to 3, and the detail's badge follows.
        tap(desc(row(cart, 1), "增加"));
        assertEquals(3, cartUnits("goodscount", "goodsid", "2002"));
        assertEquals("3", text(detail, R.id.order_num));

        // an option line (added on the spec screen) in this popup: its +/− change nothing and crash nothing
        Intent spec = new Intent(app, DishesParticularActivity22.class).putExtra("shopid", "20").putExtra("goodsid", "2005");
        DishesParticularActivity22 rice = start(DishesParticularActivity22.class, spec);
        until(() -> "东北大米".equals(text(rice, R.id.det_name)));
        tap(rice.findViewById(R.id.det_add));
        tap(detail.findViewById(R.id.rr_kkk));
        tap(desc(row(cart, 2), "增加"));
        tap(desc(row(cart, 2), "减少"));
        // Plus then minus on an option line in this popup leaves its count at 1 and raises no
        // exception.
        assertEquals(1, cartUnits("pnum", "pid", "30051"));

        // Row 0 is the popup header, whose delete empties the cart, so checkout then shows the
        // empty-cart alert and starts nothing.
        tap(row(cart, 0).findViewById(R.id.del));
        tap(detail.findViewById(R.id.ll_pay));
        assertEquals("购物车为空", dialogTitle());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void specDetailRefusesPlusWithoutProductsAndAClearedCartIsNotCheckedOut() {
        startLoggedIn();
        Intent plain = new Intent(app, DishesParticularActivity22.class).putExtra("shopid", "20").putExtra("goodsid", "2001");
        DishesParticularActivity22 greens = start(DishesParticularActivity22.class, plain);
        until(() -> "上海青".equals(text(greens, R.id.det_name)));
        // 上海青 opened on the option screen cannot be added there: the stock alert appears and no
        // cart row is written.
        tap(greens.findViewById(R.id.det_add));
        assertEquals("库存不足", shadowOf(dialog()).getMessage().toString());
        assertEquals(0, cartUnits("goodscount", "goodsid", "2001"));

        Intent spec = new Intent(app, DishesParticularActivity22.class).putExtra("shopid", "20").putExtra("goodsid", "2005");
        DishesParticularActivity22 rice = start(DishesParticularActivity22.class, spec);
        until(() -> "东北大米".equals(text(rice, R.id.det_name)));
        tap(rice.findViewById(R.id.det_add));
        run(1000);
        tap(rice.findViewById(R.id.rr_kkk));
        // Clears the cart from the popup header right after an add, so checkout must read the
        // emptied cart, not the line just added.
        tap(row((ListView) rice.findViewById(R.id.list), 0).findViewById(R.id.del));
        tap(rice.findViewById(R.id.ll_pay));
        assertEquals("购物车为空", dialogTitle());
        assertNull(shadowOf(rice).getNextStartedActivity());
    }

    @Test
    public void specGoodsPickedOptionSetsThePriceAndAddsThatProduct() {
        ShopOrderDishesActivity22 shop = openSupplier();
        ListView types = shop.findViewById(R.id.lv_goodsstyle);
        types.performItemClick(row(types, 1), 1, 1);
        until(() -> goodsRow(shop, "东北大米") != null);
        tap(withText(goodsRow(shop, "东北大米"), "选规格"));
        Intent intent = shadowOf(shop).getNextStartedActivity();
        assertEquals("2005", intent.getStringExtra("goodsid"));
        DishesParticularActivity22 detail = start(DishesParticularActivity22.class, intent);
        until(() -> "东北大米".equals(text(detail, R.id.det_name)));
        // Before any option is tapped, the price shown is the default option's, 35.00.
        assertEquals("35.00", text(detail, R.id.det_price));
        String page = shadowOf((android.webkit.WebView) detail.findViewById(R.id.wb_foodsparticular)).getLastLoadedUrl();
        assertTrue(page.startsWith(backend.url() + "/index.php?ctrl=app&action=foodshow&id=2005"));

        // Picking 10kg changes the price to 68.00, and the next add stores product 30052 while
        // 30051 stays absent.
        tap(withText(detail.findViewById(R.id.ll_guige), "10kg"));
        assertEquals("68.00", text(detail, R.id.det_price));
        tap(detail.findViewById(R.id.det_add));
        assertEquals(1, cartUnits("pnum", "pid", "30052"));
        assertEquals(0, cartUnits("pnum", "pid", "30051"));
        assertEquals("1", text(detail, R.id.order_num));
        assertEquals("68.0", text(detail, R.id.det_total));

        tap(detail.findViewById(R.id.ll_pay));
        CarOrderActivity car = start(CarOrderActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("合计: ￥68.0", text(car, R.id.tv_total));
        until(() -> !text(car, R.id.tv_contact).isEmpty());
        tap(car.findViewById(R.id.tv_submit));
        // The created order's first goods line names the picked option in brackets and carries
        // that option's price.
        JsonObject line = order(waitForStart(car).getStringExtra("orderid")).getAsJsonArray("gdlist").get(0).getAsJsonObject();
        assertEquals("东北大米(10kg)", line.get("goodsname").getAsString());
        assertEquals("68.00", line.get("goodscost").getAsString());
        // The second product entry of goods 2005 is the one whose stock the order touches.
        assertEquals("29", backend.byField("suppliergoods", "id", "2005").getAsJsonArray("product").get(1).getAsJsonObject().get("stock").getAsString());
    }

    @Test
    public void tappingAnImageOpensTheGoodsDetail() {
        ShopOrderDishesActivity22 shop = openSupplier();
        tap(desc(goodsRow(shop, "上海青"), "商品图片"));
        Intent intent = shadowOf(shop).getNextStartedActivity();
        assertEquals("2001", intent.getStringExtra("goodsid"));
        DishesActivity22 detail = start(DishesActivity22.class, intent);
        until(() -> "上海青".equals(text(detail, R.id.det_name)));
        // The plain goods screen shows price, units sold and review count taken from the goods
        // reply.
        assertEquals("3.5", text(detail, R.id.det_price));
        assertEquals("已售120件", text(detail, R.id.det_sal));
        assertEquals("评论人数1", text(detail, R.id.det_eva));
        tap(detail.findViewById(R.id.det_add));
        // Lets the add's reply land before the cart table and badge are read.
        run(1000);
        assertEquals(1, cartUnits("goodscount", "goodsid", "2001"));
        assertEquals("1", text(detail, R.id.order_num));
    }

    @Test
    public void emptyCartAtCheckoutSaysSo() {
        ShopOrderDishesActivity22 shop = openSupplier();
        // With nothing added, checkout only raises the empty-cart alert and starts no screen.
        tap(shop.findViewById(R.id.ll_pay));
        assertEquals("购物车为空", dialogTitle());
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void stockLimitsTheCartAndSoldOutGoodsOfferNoPlus() {
        ShopOrderDishesActivity22 shop = openSupplier();
        // Same three-unit limit as on the detail screen, but the shop list says so with a toast
        // instead of an alert.
        for (int i = 0; i < 4; i++) {
            tap(desc(goodsRow(shop, "菠菜"), "增加"));
        }
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals(3, cartUnits("goodscount", "goodsid", "2002"));
        assertEquals("3", text(shop, R.id.order_num));

        // Tabs in the second-level bar switch subcategories within the current category.
        tap(withText(shop.findViewById(R.id.root_shoptype2), "根茎类"));
        until(() -> goodsRow(shop, "白萝卜") != null);
        View radish = goodsRow(shop, "白萝卜");
        assertEquals(View.VISIBLE, withText(radish, "已售完").getVisibility());
        // Sold-out goods show their label and no visible plus, so shown() finds nothing.
        assertTrue(shown(radish, "增加").isEmpty());
    }

    @Test
    public void twoOptionGoodsAddTheCombinationShownByDefault() {
        ShopOrderDishesActivity22 shop = openSupplier();
        ListView types = shop.findViewById(R.id.lv_goodsstyle);
        types.performItemClick(row(types, 1), 1, 1);
        tap(withText(shop.findViewById(R.id.root_shoptype2), "调味品"));
        until(() -> goodsRow(shop, "生抽") != null);
        tap(withText(goodsRow(shop, "生抽"), "选规格"));
        DishesParticularActivity22 detail = start(DishesParticularActivity22.class, shadowOf(shop).getNextStartedActivity());
        until(() -> "生抽".equals(text(detail, R.id.det_name)));
        // Goods with two option groups open on the default combination, priced 9.50, which is
        // product 30061.
        assertEquals("9.50", text(detail, R.id.det_price));
        tap(detail.findViewById(R.id.det_add));
        assertEquals(1, cartUnits("pnum", "pid", "30061"));
        assertEquals(0, cartUnits("pnum", "pid", "30062"));

        // Picking one value from each group selects another combination, priced 19.90.
        tap(withText(detail.findViewById(R.id.ll_guige), "李锦记"));
        tap(withText(detail.findViewById(R.id.ll_guige), "1L"));
        assertEquals("19.90", text(detail, R.id.det_price));
    }

    // ---- checkout and addresses ----

    private CarOrderActivity checkoutWith(ShopOrderDishesActivity22 shop, String goods, int units) {
        // Adds through the list's plus one unit per tap, each tap passing the double-click guard.
        for (int i = 0; i < units; i++) {
            tap(desc(goodsRow(shop, goods), "增加"));
        }
        tap(shop.findViewById(R.id.ll_pay));
        return start(CarOrderActivity.class, shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void checkoutListsTheCartTakesAnAddressAndCreatesTheOrder() {
        ShopOrderDishesActivity22 shop = openSupplier();
        tap(desc(goodsRow(shop, "上海青"), "增加"));
        // Cart: one 上海青 at 3.5 plus two 菠菜, so 11.5 total puts 菠菜 at 4.0 a unit.
        CarOrderActivity car = checkoutWith(shop, "菠菜", 2);
        ListView lines = car.findViewById(R.id.lv_goods);
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("合计: ￥11.5", text(car, R.id.tv_total));
        // The contact line fills in from the default address once its reply arrives.
        until(() -> text(car, R.id.tv_contact).equals("张经理  13900001111"));

        tap(car.findViewById(R.id.ll_address));
        Intent pick = shadowOf(car).getNextStartedActivity();
        // flag "1" opens the address list in picking mode, where tapping a row returns it as a
        // result.
        assertEquals("1", pick.getStringExtra("flag"));
        ActivityController<AddressListActivity> listScreen = Robolectric.buildActivity(AddressListActivity.class, pick).setup();
        AddressListActivity list = listScreen.get();
        ListView rows = list.findViewById(R.id.Xlt_address);
        // The XListView counts its header and footer in the adapter, so 4 here and 5 after the
        // add.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        tap(list.findViewById(R.id.ll_add));
        AddLianXiRenActivity add = start(AddLianXiRenActivity.class, shadowOf(list).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.et_name)).setText("王会计");
        add.findViewById(R.id.rb_woman).performClick();
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900003333");
        ((EditText) add.findViewById(R.id.et_bigadr)).setText("杭州市拱墅区莫干山路100号");
        ((EditText) add.findViewById(R.id.et_detailadr)).setText("3楼");
        tap(add.findViewById(R.id.tv_save));
        waitForToast("保存成功");
        assertTrue(add.isFinishing());

        // Coming back re-runs the address request, which is how the new address appears.
        back(listScreen);
        until(() -> rows.getAdapter().getCount() == 5);
        View added = row(rows, 3);
        assertEquals("王会计", text(added, R.id.name));
        assertEquals("女士", text(added, R.id.sex));
        // Tapping a row in picking mode sets RESULT_OK with the address, which is handed to the
        // checkout screen by hand.
        rows.performItemClick(added, 3, 3);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(car).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("杭州市拱墅区莫干山路100号3楼", text(car, R.id.tv_address));

        ((EditText) car.findViewById(R.id.et_content)).setText("早上送到");
        // The submit creates an unpaid order and moves on to the payment screen with its id.
        tap(car.findViewById(R.id.tv_submit));
        Intent pay = waitForStart(car);
        assertEquals(PayBalanceAcivity.class.getName(), pay.getComponent().getClassName());
        JsonObject made = order(pay.getStringExtra("orderid"));
        assertEquals("order", pay.getStringExtra("paytype"));
        assertEquals("0", made.get("paystatus").getAsString());
        assertEquals("王会计", made.get("buyername").getAsString());
        assertEquals("早上送到", made.get("content").getAsString());
        assertEquals(2, made.getAsJsonArray("gdlist").size());
        // 菠菜 stock went from 3 to 1 for the two units ordered.
        assertEquals("1", backend.byField("suppliergoods", "id", "2002").get("count").getAsString());
        // After the order the local cart holds no rows for shop 20, and the shop id is kept in
        // preferences.
        assertEquals(0, cartUnits("count(*)", "shopid", "20"));
        assertEquals("20", app.getSharedPreferences("caigou", 0).getString("shopid", ""));
    }

    @Test
    public void checkoutWithoutAnAddressAsksForOne() {
        // Removes index 1 before index 0 so the second removal still hits the intended entry,
        // leaving no default address.
        backend.state.getAsJsonArray("addresses").remove(1);
        backend.state.getAsJsonArray("addresses").remove(0);
        CarOrderActivity car = checkoutWith(openSupplier(), "上海青", 1);
        settle();
        assertEquals("", text(car, R.id.tv_contact));
        tap(car.findViewById(R.id.tv_submit));
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(car).getNextStartedActivity());
    }

    @Test
    public void checkoutIsRefusedWhenStockRanOutMeanwhile() {
        // The checkout screen loads with 3 units of 菠菜; the stock is then cut to 1 on the backend
        // before submit.
        CarOrderActivity car = checkoutWith(openSupplier(), "菠菜", 3);
        until(() -> !text(car, R.id.tv_contact).isEmpty());
        backend.byField("suppliergoods", "id", "2002").addProperty("count", "1");
        tap(car.findViewById(R.id.tv_submit));
        waitForToast("菠菜库存不足");
        assertNull(shadowOf(car).getNextStartedActivity());
        // A refused submit keeps the local cart and creates no purchase order, still 12.
        assertEquals(3, cartUnits("goodscount", "goodsid", "2002"));
        assertEquals(12, backend.state.getAsJsonArray("purchaseorders").size());
    }

    @Test
    public void addressBookSetsTheDefaultEditsAndDeletes() {
        startLoggedIn();
        ActivityController<AddressListActivity> listScreen = Robolectric.buildActivity(AddressListActivity.class).setup();
        AddressListActivity list = listScreen.get();
        ListView rows = list.findViewById(R.id.Xlt_address);
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        assertEquals("张经理", text(row(rows, 1), R.id.name));
        assertEquals("杭州市西湖区教工路18号仓库2号门", text(row(rows, 2), R.id.reciver_address));

        // Making address 2 the default clears the flag on address 1 on the backend.
        tap(withText(row(rows, 2), "默认地址"));
        until(() -> "1".equals(backend.byField("addresses", "id", "2").get("default").getAsString()));
        assertEquals("0", backend.byField("addresses", "id", "1").get("default").getAsString());

        tap(withText(row(rows, 2), "编辑"));
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals("2", edit.getStringExtra("id"));
        AddLianXiRenActivity form = start(AddLianXiRenActivity.class, edit);
        assertEquals("李师傅", text(form, R.id.et_name));
        assertTrue(((android.widget.RadioButton) form.findViewById(R.id.rb_woman)).isChecked());
        ((EditText) form.findViewById(R.id.et_phone)).setText("13900002299");
        ((EditText) form.findViewById(R.id.et_bigadr)).setText("杭州市西湖区教工路18号");
        tap(form.findViewById(R.id.tv_save));
        waitForToast("保存成功");
        assertEquals("13900002299", backend.byField("addresses", "id", "2").get("phone").getAsString());

        // Delete removes the row at once, before the list is requested again.
        tap(withText(row(rows, 1), "删除"));
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        until(() -> backend.byField("addresses", "id", "1") == null);
        assertEquals(3, rows.getAdapter().getCount());
        settle(); // the delete's reply lands in the field the next list reply is read from
        back(listScreen);
        until(() -> "13900002299".equals(rowText(rows, 1, R.id.reciver_phone)));
        assertEquals(3, rows.getAdapter().getCount());
    }

    // ---- payment ----

    private OrderlistActivity openOrderList() {
        startLoggedIn();
        OrderlistActivity orders = Robolectric.buildActivity(OrderlistActivity.class).setup().get();
        // 10 rows is the first page of purchase orders.
        until(() -> rows(list(orders)) == 10);
        return orders;
    }

    private static XListView list(OrderlistActivity orders) {
        return (XListView) ((ViewGroup) orders.findViewById(R.id.mylayout)).getChildAt(0);
    }

    /** Order rows shown (the list has one header and one footer). */
    private static int rows(ListView list) {
        // Subtracts the header and footer that the list adds to its adapter; 0 before the first
        // reply sets an adapter.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
    }

    private static PayBalanceAcivity payScreen(Intent intent, String amount) {
        assertEquals("order", intent.getStringExtra("paytype"));
        PayBalanceAcivity pay = start(PayBalanceAcivity.class, intent);
        until(() -> amount.equals(text(pay, R.id.tv_order_money)));
        return pay;
    }

    private static PayBalanceAcivity payFirstRow(OrderlistActivity orders) {
        // Row 1 is order 5012, unpaid, for 75.00.
        tap(row(list(orders), 1).findViewById(R.id.gotopay));
        return payScreen(shadowOf(orders).getNextStartedActivity(), "￥75.00");
    }

    @Test
    public void balancePaysTheOrderWhenItCovers() {
        OrderlistActivity orders = openOrderList();
        PayBalanceAcivity pay = payFirstRow(orders);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.acoutpaylay).getVisibility());
        // The balance shown, 1190.15, covers 75.00, so the balance option is offered.
        assertEquals("账号余额:￥1190.15", text(pay, R.id.aouct_cost));
        tap(pay.findViewById(R.id.acoutpaylay));
        tap(pay.findViewById(R.id.tv_sure_pay));
        PaySuccessActivity success = start(PaySuccessActivity.class, waitForStart(pay));
        assertEquals("￥75.00", text(success, R.id.tv_pay_price));
        assertEquals("账户余额支付", text(success, R.id.tv_pay_method));
        // 1190.15 − 75.00 = 1115.15, and the debit is logged as the last cost entry.
        assertEquals("1115.15", shop().get("shopcost").getAsString());
        assertEquals("1", order("5012").get("paystatus").getAsString());
        com.google.gson.JsonArray costlog = backend.state.getAsJsonArray("costlog");
        JsonObject debit = costlog.get(costlog.size() - 1).getAsJsonObject();
        assertEquals("采购支付", debit.get("name").getAsString());
        assertEquals("75.00", debit.get("cost").getAsString());

        tap(success.findViewById(R.id.tv_order_detail));
        OrderlistActivity again = start(OrderlistActivity.class, shadowOf(success).getNextStartedActivity());
        until(() -> rows(list(again)) == 10);
        View paid = row(list(again), 1);
        // Once paid, the order waits for the merchant and loses its pay button.
        assertEquals("等待商家接单", text(paid, R.id.seestatus));
        assertEquals(View.GONE, paid.findViewById(R.id.gotopay).getVisibility());
    }

    @Test
    public void balanceTooSmallIsNotOffered() {
        startLoggedIn();
        OrderDetFrameActivity detail = start(OrderDetFrameActivity.class, new Intent(app, OrderDetFrameActivity.class).putExtra("orderid", "5011"));
        until(() -> "立即支付".equals(text(detail, R.id.tv_sure_recive)));
        tap(detail.findViewById(R.id.tv_sure_recive));
        PayBalanceAcivity pay = payScreen(shadowOf(detail).getNextStartedActivity(), "￥1700.00");
        // Order 5011 costs 1700.00, more than the 1190.15 balance, so only the two third-party
        // options are shown.
        assertEquals(View.GONE, pay.findViewById(R.id.acoutpaylay).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.alipaylay).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.weixinpaylay).getVisibility());
    }

    @Test
    public void weChatAndAlipayComeBackUnpaidAndTheBalanceStillPays() {
        OrderlistActivity orders = openOrderList();
        PayBalanceAcivity wx = payFirstRow(orders);
        tap(wx.findViewById(R.id.weixinpaylay));
        tap(wx.findViewById(R.id.tv_sure_pay));
        assertEquals("正在调起支付...", ShadowToast.getTextOfLatestToast());
        WXPayEntryActivity answer = start(WXPayEntryActivity.class, shadowOf(wx).getNextStartedActivity());
        // The payment-result screen finishes at once and the pay screen shows the failure alert;
        // its positive button closes the pay screen.
        assertTrue(answer.isFinishing());
        run(10);
        assertEquals("微信支付失败", shadowOf(dialog()).getMessage().toString());
        tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(wx.isFinishing());
        assertNull(shadowOf(wx).getNextStartedActivity());
        assertEquals("0", order("5012").get("paystatus").getAsString());

        PayBalanceAcivity ali = payFirstRow(orders);
        tap(ali.findViewById(R.id.alipaylay));
        tap(ali.findViewById(R.id.tv_sure_pay));
        waitForToast("支付失败");
        assertTrue(ali.isFinishing());
        // The third-party path closes the pay screen with result code 1, and neither the order nor
        // the balance changes.
        assertEquals(1, shadowOf(ali).getResultCode());
        assertNull(shadowOf(ali).getNextStartedActivity());
        assertEquals("0", order("5012").get("paystatus").getAsString());
        assertEquals("1190.15", shop().get("shopcost").getAsString());

        PayBalanceAcivity plate = payFirstRow(orders);
        tap(plate.findViewById(R.id.acoutpaylay));
        tap(plate.findViewById(R.id.tv_sure_pay));
        assertEquals(PaySuccessActivity.class.getName(), waitForStart(plate).getComponent().getClassName());
        assertEquals("1", order("5012").get("paystatus").getAsString());
    }

    // ---- purchase orders ----

    private static void pull(ListView list) {
        // Scrolls to the top first, because the pull-to-refresh header only reacts when the list
        // starts at its first row.
        list.setSelection(0);
        run(100);
        // All events share one timestamp, so the drag's length, not its speed, has to carry it.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Drags from y 10 to 610 in 50 px steps, a 600 px pull that the list's header treats as a
        // refresh on release.
        for (int y = 60; y <= 610; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 610, 0));
    }

    @Test
    public void purchaseOrdersListRefreshesLoadsMoreAndOpensTheDetail() {
        ShopOrderDishesActivity22 shop = openSupplier();
        // The first child of the more bar opens the purchase order list.
        tap(((ViewGroup) shop.findViewById(R.id.llay_more)).getChildAt(0));
        OrderlistActivity orders = start(OrderlistActivity.class, shadowOf(shop).getNextStartedActivity());
        XListView list = list(orders);
        until(() -> rows(list) == 10);
        View first = row(list, 1);
        assertEquals("优选食材供应站", text(first, R.id.myshopname));
        assertEquals("75.00", text(first, R.id.ordercost));
        assertEquals("等待支付", text(first, R.id.seestatus));
        assertEquals(View.VISIBLE, first.findViewById(R.id.gotopay).getVisibility());
        assertEquals("商家已发货", text(row(list, 4), R.id.seestatus));
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.surebutton).getVisibility());

        // Tapping the footer loads page two, 2 more orders, for 12 in all.
        tap(list.mFooterView.mContentView);
        until(() -> rows(list) == 12);
        assertEquals("已完成", text(row(list, 12), R.id.seestatus));

        order("5010").addProperty("status", "2");
        // A refresh goes back to page 1, so the count drops to 10 and order 5010 shows its new
        // status.
        pull(list);
        until(() -> rows(list) == 10 && "商家已发货".equals(rowText(list, 3, R.id.seestatus)));

        tap(row(list, 1).findViewById(R.id.order_main));
        Intent open = shadowOf(orders).getNextStartedActivity();
        assertEquals("5012", open.getStringExtra("orderid"));
        OrderDetFrameActivity detail = start(OrderDetFrameActivity.class, open);
        until(() -> "立即支付".equals(text(detail, R.id.tv_sure_recive)));
        View screen = detail.getWindow().getDecorView();
        assertNotNull(withText(screen, "订单已提交"));
        assertEquals("CG5012", text(screen, R.id.tv_order_id));
        assertEquals("在线支付（未支付）", text(screen, R.id.tv_oder_paystyle));
        // Order 5012 has two goods lines.
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.goodslist)).getChildCount());
    }

    private static void confirm(String title) {
        assertEquals(title, dialogTitle());
        // Accepts the dialog through its positive button, asserting the title first so the right
        // dialog is answered.
        tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void cancelConfirmReceiptAndDeleteChangeTheOrders() {
        OrderlistActivity orders = openOrderList();
        XListView list = list(orders);
        tap(list.mFooterView.mContentView);
        until(() -> rows(list) == 12);
        tap(orders.findViewById(R.id.tv_order_edite));
        tap(row(list, 1).findViewById(R.id.bt_order_un));
        confirm("取消订单");
        // the list comes back from page 1, each order once
        until(() -> rows(list) == 10 && "已取消".equals(rowText(list, 1, R.id.seestatus)));
        // Cancelling sets status 4 on the backend.
        assertEquals("4", order("5012").get("status").getAsString());

        tap(row(list, 1).findViewById(R.id.bt_order_delete));
        confirm("删除订单");
        // the delete is shown at once, then the list comes back from page 1
        until(() -> order("5012") == null && rows(list) == 10 && "1700.00".equals(rowText(list, 1, R.id.ordercost)));

        tap(orders.findViewById(R.id.tv_order_edite));
        // Row 3 is order 5009, shipped; confirming receipt sets status 3 and the row shows it
        // done.
        tap(row(list, 3).findViewById(R.id.surebutton));
        confirm("确认订单");
        until(() -> "已完成".equals(rowText(list, 3, R.id.seestatus)));
        assertEquals("3", order("5009").get("status").getAsString());
    }

    private RefundActivity refundScreen(ShadowActivity.IntentForResult ask) {
        RefundActivity refund = start(RefundActivity.class, ask.intent);
        // The four refund reasons arrive in a reply, so the screen is usable only once all four
        // are laid out.
        until(() -> ((ViewGroup) refund.findViewById(R.id.showlistreason)).getChildCount() == 4);
        return refund;
    }

    @Test
    public void refundRequestWithReasonAndNoteShowsRefunding() {
        OrderlistActivity orders = openOrderList();
        XListView list = list(orders);
        tap(orders.findViewById(R.id.tv_order_edite));
        tap(row(list, 3).findViewById(R.id.bt_order_reback));
        // The refund screen is started for a result; the order list updates only after that result
        // is handed back.
        ShadowActivity.IntentForResult ask = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals("5010", ask.intent.getStringExtra("orderid"));
        RefundActivity refund = refundScreen(ask);
        assertEquals("￥114.00", text(refund, R.id.allcost));
        tap(withText(refund.findViewById(R.id.showlistreason), "商家未按时送达"));
        ((EditText) refund.findViewById(R.id.contentback)).setText("到货晚了两小时");
        tap(refund.findViewById(R.id.subbtn));
        until(refund::isFinishing);
        assertEquals(1, shadowOf(refund).getResultCode());
        // Result code 1 is what the refund screen set above, and it makes the row show refunding.
        shadowOf(orders).receiveResult(ask.intent, 1, new Intent());
        assertEquals("退款中", text(row(list, 3), R.id.seestatus));
        JsonObject o = order("5010");
        assertEquals("1", o.get("is_reback").getAsString());
        assertEquals("商家未按时送达", o.get("rebackreason").getAsString());
        assertEquals("到货晚了两小时", o.get("rebackcontent").getAsString());
    }

    @Test
    public void refundFromTheDetailSendsTheFirstReasonWhenNoneIsTapped() {
        startLoggedIn();
        OrderDetFrameActivity detail = start(OrderDetFrameActivity.class, new Intent(app, OrderDetFrameActivity.class).putExtra("orderid", "5010"));
        until(() -> "申请退款".equals(text(detail, R.id.tv_sure_recive)));
        tap(detail.findViewById(R.id.tv_sure_recive));
        ShadowActivity.IntentForResult ask = shadowOf(detail).getNextStartedActivityForResult();
        RefundActivity refund = refundScreen(ask);
        tap(refund.findViewById(R.id.subbtn));
        until(refund::isFinishing);
        // With no reason tapped, the first listed reason is sent.
        assertEquals("商品质量问题", order("5010").get("rebackreason").getAsString());
        shadowOf(detail).receiveResult(ask.intent, 1, new Intent());
        // After the refund result the detail's action button changes to the shop link.
        until(() -> "逛逛店铺".equals(text(detail, R.id.tv_sure_recive)));
    }

    @Test
    public void againAndContinueGoBackToTheSupplierShop() {
        OrderlistActivity orders = openOrderList();
        // Row 6 offers ordering again, which reopens shop 20.
        tap(row(list(orders), 6).findViewById(R.id.bt_again_order));
        Intent again = shadowOf(orders).getNextStartedActivity();
        assertEquals("20", again.getStringExtra("shopid"));
        ShopOrderDishesActivity22 shop = start(ShopOrderDishesActivity22.class, again);
        until(() -> goodsRow(shop, "上海青") != null);
        CarOrderActivity car = checkoutWith(shop, "上海青", 1);
        until(() -> !text(car, R.id.tv_contact).isEmpty());
        tap(car.findViewById(R.id.tv_submit));
        PayBalanceAcivity pay = payScreen(waitForStart(car), "￥3.50");
        tap(pay.findViewById(R.id.acoutpaylay));
        tap(pay.findViewById(R.id.tv_sure_pay));
        PaySuccessActivity success = start(PaySuccessActivity.class, waitForStart(pay));
        // The new-order button on the success screen goes back to the same supplier with its id
        // and name.
        tap(success.findViewById(R.id.tv_new_order));
        Intent next = shadowOf(success).getNextStartedActivity();
        assertEquals(ShopOrderDishesActivity22.class.getName(), next.getComponent().getClassName());
        assertEquals("20", next.getStringExtra("shopid"));
        assertEquals("优选食材供应站", next.getStringExtra("shopname"));
    }

    private int listRequests() {
        int n = 0;
        // Holds the query log's lock while iterating, since the backend records requests on other
        // threads.
        synchronized (backend.queries) {
            for (String q : backend.queries) {
                n += q.contains("action=neworder&") ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void ordersListAnswerThatIsNotJsonIsAskedForOnce() {
        OrderlistActivity orders = openOrderList();
        // From here the backend answers the list request with plain text instead of JSON.
        backend.actions.put("neworder", r -> "系统维护中");
        int before = listRequests();
        pull(list(orders));
        run(600);
        settle();
        // The pull causes exactly one more list request and no retries, and the rows already shown
        // stay.
        assertEquals(before + 1, listRequests());
        assertEquals(10, rows(list(orders)));
    }

    @Test
    public void ordersListFailedLoadStopsTheSpinnerAndRefreshStillWorks() throws Exception {
        OrderlistActivity orders = openOrderList();
        XListView list = list(orders);
        int port = backend.port();
        // The port is kept so the backend can come back on the same address the app uses.
        backend.stop();
        tap(list.mFooterView.mContentView);
        // The failed load resets the footer to its idle hint instead of leaving it loading.
        until(() -> "查看更多".equals(text(list.mFooterView, R.id.xlistview_footer_hint_textview)));
        assertEquals("网络延迟,请稍后重试", shadowOf(dialog()).getMessage().toString());
        tap(orders.findViewById(R.id.tv_order_edite));
        tap(row(list, 1).findViewById(R.id.bt_order_un));
        AlertDialog ask = dialog();
        confirm("取消订单");
        // The cancel fails the same way, with a new alert after the confirm dialog.
        cannotReach(ask);
        backend = standin.Backend.start(port);
        tap(list.mFooterView.mContentView);
        // Once the backend is back, load more and refresh both work again.
        until(() -> rows(list) == 12);
        order("5010").addProperty("status", "2");
        pull(list);
        until(() -> rows(list) == 10 && "商家已发货".equals(rowText(list, 3, R.id.seestatus)));
    }

    @Test
    public void ordersListComingBackShowsEachOrderOnce() {
        startLoggedIn();
        ActivityController<OrderlistActivity> screen = Robolectric.buildActivity(OrderlistActivity.class).setup();
        XListView list = list(screen.get());
        until(() -> rows(list) == 10);
        tap(list.mFooterView.mContentView);
        until(() -> rows(list) == 12);
        // Coming back reloads from page 1, so 12 becomes 10; the settle then checks that nothing
        // is appended twice.
        back(screen);
        until(() -> rows(list) == 10);
        settle();
        assertEquals(10, rows(list));
    }

    /** The refund screen that 申请退款 on the third purchase order opens. */
    private RefundActivity refundFromOrderList() {
        OrderlistActivity orders = openOrderList();
        tap(orders.findViewById(R.id.tv_order_edite));
        tap(row(list(orders), 3).findViewById(R.id.bt_order_reback));
        return refundScreen(shadowOf(orders).getNextStartedActivityForResult());
    }

    @Test
    public void refundThatCannotReachTheServerSaysSo() {
        RefundActivity refund = refundFromOrderList();
        backend.stop();
        tap(refund.findViewById(R.id.subbtn));
        cannotReach(null);
        // A failed refund submit leaves the refund screen open so it can be sent again.
        assertTrue(!refund.isFinishing());
    }

    /** Waits for the alert that a request which cannot reach the server brings, after the one shown before. */
    private static AlertDialog cannotReach(AlertDialog before) {
        // A new alert is told from an old one by instance; String.valueOf keeps a null message
        // from throwing while polling.
        until(() -> dialog() != before && "网络延迟,请稍后重试".equals(String.valueOf(shadowOf(dialog()).getMessage())));
        return dialog();
    }

    @Test
    public void supplierShopAndGoodsDetailsSayWhenTheServerCannotBeReached() {
        startLoggedIn();
        backend.stop();
        // Each screen is started with the backend down, and each must bring its own new alert, so
        // every call waits for one newer than the last.
        start(ShopOrderDishesActivity22.class, new Intent(app, ShopOrderDishesActivity22.class).putExtra("shopid", "20")
                .putExtra("shopname", "优选食材供应站"));
        AlertDialog shop = cannotReach(null);
        start(DishesActivity22.class, new Intent(app, DishesActivity22.class).putExtra("shopid", "20").putExtra("goodsid", "2002"));
        AlertDialog goods = cannotReach(shop);
        start(DishesParticularActivity22.class, new Intent(app, DishesParticularActivity22.class).putExtra("shopid", "20").putExtra("goodsid", "2005"));
        cannotReach(goods);
    }

    @Test
    public void purchaseOrderDetailAndPaymentSayWhenTheServerCannotBeReached() {
        startLoggedIn();
        OrderDetFrameActivity received = start(OrderDetFrameActivity.class, new Intent(app, OrderDetFrameActivity.class).putExtra("orderid", "5009"));
        until(() -> "确认收货".equals(text(received, R.id.tv_sure_recive)));
        Intent open = new Intent(app, OrderDetFrameActivity.class).putExtra("orderid", "5012");
        OrderDetFrameActivity detail = start(OrderDetFrameActivity.class, open);
        until(() -> "立即支付".equals(text(detail, R.id.tv_sure_recive)));
        tap(detail.findViewById(R.id.tv_sure_recive));
        Intent toPay = shadowOf(detail).getNextStartedActivity();
        PayBalanceAcivity pay = payScreen(toPay, "￥75.00");
        backend.stop();
        // Confirming receipt, paying by balance, reopening payment and reopening the detail each
        // raise a new alert in turn.
        tap(received.findViewById(R.id.tv_sure_recive));
        confirm("确认收货提示");
        AlertDialog failed = cannotReach(null);
        tap(pay.findViewById(R.id.acoutpaylay));
        tap(pay.findViewById(R.id.tv_sure_pay));
        failed = cannotReach(failed);
        start(PayBalanceAcivity.class, toPay);
        failed = cannotReach(failed);
        start(OrderDetFrameActivity.class, open);
        cannotReach(failed);
    }

    @Test
    public void refundNoteWithAmpersandHashAndEqualsArrivesWhole() {
        RefundActivity refund = refundFromOrderList();
        tap(withText(refund.findViewById(R.id.showlistreason), "商家未按时送达"));
        ((EditText) refund.findViewById(R.id.contentback)).setText("少了A&B两箱=退30元#急");
        tap(refund.findViewById(R.id.subbtn));
        until(refund::isFinishing);
        JsonObject o = order("5010");
        assertEquals("少了A&B两箱=退30元#急", o.get("rebackcontent").getAsString());
        assertEquals("商家未按时送达", o.get("rebackreason").getAsString());
    }

    @Test
    public void addressBookComingBackAfterLoadingMoreStillListsTheAddresses() {
        startLoggedIn();
        ActivityController<AddressListActivity> listScreen = Robolectric.buildActivity(AddressListActivity.class).setup();
        XListView rows = listScreen.get().findViewById(R.id.Xlt_address);
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        // Load more on the address list, then coming back must still show the same 4 adapter
        // items, not an emptied list.
        tap(rows.mFooterView.mContentView);
        run(600);
        settle();
        back(listScreen);
        settle();
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("张经理", text(row(rows, 1), R.id.name));
    }
}
