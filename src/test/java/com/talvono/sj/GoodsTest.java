/*
 * Robolectric tests that drive the goods and category screens end to end against the backend
 * field, asserting both what the screens show and what backend.state holds afterwards. Each test
 * signs in through goodsScreen, then uses the helpers to tap, pull, fill fields and pass activity
 * results back by hand, because Robolectric only records started activities and results without
 * running them. waitUntil, waitForToast, waitForStart and settle pace the main looper while
 * replies arrive. Shop hongyun has one level of categories, lvyuan has parents with
 * sub-categories, and backend.actions lets a test replace one request handler.
 */
package com.talvono.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import fragment.DishesManagerFragment;
import standin.Backend;

import org.com.cctest.view.XListView;

/**
 * Swaps in the decoding shadow below, and uses a 360x1400 dp screen so tall lists are laid out in
 * full, as the helpers read only laid-out rows.
 */
@Config(shadows = GoodsTest.DeviceBitmapFactory.class, qualifiers = "w360dp-h1400dp")
public class GoodsTest extends StandInTest {

    /** Robolectric's decodeFile leaves outMimeType unset where a device sets it; read the file as a stream instead. */
    @Implements(BitmapFactory.class)
    public static class DeviceBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
            try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
                // Decoding through a stream fills the options the way the device path does,
                // including outMimeType.
                return BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                // A missing or unreadable file gives null, like the real decodeFile.
                return null;
            }
        }
    }

    /** Starts the app, logs in as user, opens 门店运营 and taps 商品管理: the goods screen of the shop kind the login saved. */
    private DishesManagerActivity goodsScreen(String user) {
        agreed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitForStart yields the intent an activity started; each next screen is built from it so
        // its extras arrive.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, waitForStart(main)).setup().get();
        ((EditText) login.findViewById(R.id.editText)).setText(user);
        ((EditText) login.findViewById(R.id.editText2)).setText("123456");
        // Every user signs in with the same password here.
        login.findViewById(R.id.button1).performClick();
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class, waitForStart(login)).setup().get();
        home.findViewById(R.id.llay_store_operation).performClick();
        // Runs the click's posted work before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        // tap, not performClick, because the earlier click armed the double-click guard.
        tap(home.findViewById(R.id.gogoods));
        DishesManagerActivity screen = Robolectric.buildActivity(DishesManagerActivity.class, waitForStart(home)).setup().get();
        // The goods fragment arrives after setup; goodsView would meet a null view if the test
        // went on sooner.
        waitUntil(() -> goodsList(screen) != null && goodsList(screen).getView() != null);
        return screen;
    }

    /** Clicks once the app's double-click guard (500 ms of uptime) has passed. */
    private static void tap(View v) {
        // 600 ms clears the 500 ms guard with a 100 ms margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
    }

    private static void tapRow(ListView lv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        int first = lv.getFirstVisiblePosition();
        // List children cover only the visible window, so position 3 with first visible 1 is child
        // 2; a row not laid out gives a null view.
        lv.performItemClick(lv.getChildAt(position - first), position, lv.getItemIdAtPosition(position));
    }

    /** Pulls the list down past its header and lets go: XListView's pull-to-refresh. */
    private static void pullDown(View lv) {
        long t = SystemClock.uptimeMillis();
        // Raw Y values: down at 50, moves to 450 and 1250. The first move only crosses the slop
        // and re-anchors at 450; the second opens the header by (1250 - 450) / 1.8, about 444 px,
        // which must pass its content height for the release to refresh.
        float[] ys = {50, 450, 1250};
        for (int i = 0; i < ys.length; i++) {
            // One shared downTime and eventTimes 1 ms apart make these a single gesture.
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 3, MotionEvent.ACTION_UP, 100, 1250, 0));
    }

    private static DishesManagerFragment goodsList(DishesManagerActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // isVisible skips fragments that are hidden or detached, so the one on screen wins
            // when several are held.
            if (f instanceof DishesManagerFragment && f.isVisible()) {
                return (DishesManagerFragment) f;
            }
        }
        return null;
    }

    private static ListView goodsView(DishesManagerActivity screen) {
        return goodsList(screen).getView().findViewById(R.id.lv_dishes);
    }

    /** The texts of view id in the laid-out rows of a list. */
    private static List<String> texts(ListView lv, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i).findViewById(id);
            // Hidden views and rows without the id, such as the header and footer, add nothing.
            if (v != null && v.getVisibility() == View.VISIBLE) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** The laid-out row of a list whose view id shows text. */
    private static View row(ListView lv, int id, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i).findViewById(id);
            // The first laid-out row whose text equals the given one exactly.
            if (v != null && text.equals(((TextView) v).getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        // The message lists the texts that were laid out, to show what the list held instead.
        throw new AssertionError(text + " not in " + texts(lv, id));
    }

    /** Shows the goods of the category at position of the left list and waits for them. */
    private static ListView category(DishesManagerActivity screen, int position) {
        ListView nav = screen.findViewById(R.id.lv_shop_navigation);
        tapRow(nav, position);
        // The list is looked up only once the visible goods fragment has a view.
        waitUntil(() -> goodsList(screen).getView() != null);
        ListView lv = goodsView(screen);
        // settle lets pending replies land before the list is handed back.
        settle();
        return lv;
    }

    private JsonObject goods(String name) {
        // Reads backend.state live, so it reflects what the app's requests changed.
        for (JsonElement e : backend.state.getAsJsonArray("goods")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // null when no goods has that name, as after a delete.
        return null;
    }

    private static Dialog confirm(String ok) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView okTv = d.findViewById(R.id.tv_ok);
        // Checking the button text first makes a wrong dialog fail here, not at a later assertion.
        assertEquals(ok, okTv.getText().toString());
        tap(okTv);
        return d;
    }

    /** Taps 添加 on the goods screen and opens the add screen it starts. */
    private static DishesAddActivity addScreen(DishesManagerActivity screen) {
        tap(screen.findViewById(R.id.rlay_shop_add));
        Intent add = waitForStart(screen);
        // The same activity serves add and edit; the action extra tells them apart.
        assertEquals("add", add.getStringExtra("action"));
        DishesAddActivity page = Robolectric.buildActivity(DishesAddActivity.class, add).setup().get();
        // The page counts as ready once its default unit text is filled in.
        waitUntil(() -> !text(page.getWindow().getDecorView(), R.id.tv_unit_default).isEmpty());
        return page;
    }

    /** Picks a small PNG from the gallery, plays the crop app, and waits for the upload. */
    private void pickImage(DishesAddActivity add) throws Exception {
        File png = new File(app.getCacheDir(), "pick.png");
        // A blank 48x32 RGB image written with ImageIO into the app's cache directory.
        ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        tap(add.findViewById(R.id.imv_add));
        // Item 0 of the source chooser; the ACTION_PICK check below confirms it opened the
        // gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked image is returned as a file Uri in the result data.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop intent names its output file; copying the PNG there plays the crop app's part.
        Uri out = crop.intent.getParcelableExtra("output");
        Files.copy(png.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitUntil(() -> add.findViewById(R.id.imv_delete).getVisibility() == View.VISIBLE);
    }

    /** Opens the category picker from the add screen, taps row position and hands its result back. */
    private static void pickCategory(DishesAddActivity add, int position, int sub) {
        tap(add.findViewById(R.id.llay_classification));
        // Robolectric records the start without running it, so the picker is built from the
        // recorded intent.
        ShadowActivity.IntentForResult start = shadowOf(add).getNextStartedActivityForResult();
        DishesClassificationActivity picker = Robolectric.buildActivity(DishesClassificationActivity.class, start.intent).setup().get();
        ListView lv = picker.findViewById(R.id.lv_classification);
        waitUntil(() -> lv.getAdapter().getCount() > 0);
        tapRow(lv, position);
        // sub of 0 or more taps that row inside the category's own sub-list, for two-level shops;
        // -1 keeps the top-level pick.
        if (sub >= 0) {
            // getChildAt(position) takes the picker list to start at its first row, so child index
            // and position match.
            tapRow(lv.getChildAt(position).findViewById(R.id.lv_dishes_more), sub);
        }
        // A pick finishes the picker; its result code and intent are then passed to the add page
        // by hand.
        assertTrue(picker.isFinishing());
        shadowOf(add).receiveResult(start.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void fill(Activity page, int id, String value) {
        ((EditText) page.findViewById(id)).setText(value);
    }

    /** Opens the spec screen from the add screen, taps the options given as {group, option} and saves. */
    private static void pickSpecs(DishesAddActivity add, int[]... options) {
        tap(add.findViewById(R.id.tv_add_standard));
        ShadowActivity.IntentForResult start = shadowOf(add).getNextStartedActivityForResult();
        DishesFormatActivity specs = Robolectric.buildActivity(DishesFormatActivity.class, start.intent).setup().get();
        ViewGroup groups = specs.findViewById(R.id.llay_format);
        // The spec screen is ready when its three option groups are built.
        waitUntil(() -> groups.getChildCount() == 3);
        for (int[] o : options) {
            // o[0] picks the group row and o[1] the chip in its flow layout; chips are clicked
            // directly, without tap's wait.
            ViewGroup chips = groups.getChildAt(o[0]).findViewById(R.id.flly_format);
            chips.getChildAt(o[1]).performClick();
        }
        tap(((ViewGroup) specs.findViewById(R.id.llay_more)).getChildAt(0)); // 保存
        assertTrue(specs.isFinishing());
        // Same hand-off as pickCategory: the spec screen's result goes back to the add page.
        shadowOf(add).receiveResult(start.intent, shadowOf(specs).getResultCode(), shadowOf(specs).getResultIntent());
    }

    /** The spec rows of the add screen as "standard price num". */
    private static List<String> specRows(DishesAddActivity add) {
        List<String> out = new ArrayList<>();
        ViewGroup rows = add.findViewById(R.id.llay_add);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            if (r.getVisibility() == View.VISIBLE) {
                // Blank fields leave two spaces, e.g. "小份,微辣  " for a row with neither price nor
                // stock.
                out.add(text(r, R.id.tv_shop_standard) + " " + text(r, R.id.tv_shop_price) + " " + text(r, R.id.tv_shop_num));
            }
        }
        return out;
    }

    private static List<String> products(JsonObject goods) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : goods.getAsJsonArray("product")) {
            JsonObject p = e.getAsJsonObject();
            // Format "attrids attrname cost stock", e.g. "101,201 小份,微辣 20.00 9".
            out.add(p.get("attrids").getAsString() + " " + p.get("attrname").getAsString() + " "
                    + p.get("cost").getAsString() + " " + p.get("stock").getAsString());
        }
        return out;
    }

    private static DishesClassificationManagerActivity managerScreen(DishesManagerActivity screen) {
        tap(screen.findViewById(R.id.rlay_shop_list));
        // Built from the intent that the goods screen's list button started.
        return Robolectric.buildActivity(DishesClassificationManagerActivity.class, waitForStart(screen)).setup().get();
    }

    private static List<String> names(RecyclerView rv) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // One entry per laid-out row, in screen order.
            out.add(text(rv.getChildAt(i), R.id.tv_classification_name));
        }
        return out;
    }

    private static View managerRow(RecyclerView rv, String name) {
        // A name not shown gives indexOf -1 and so a null row.
        return rv.getChildAt(names(rv).indexOf(name));
    }

    /** Fills the open category dialog and taps its 确定. */
    private static void categoryDialog(String name, String order) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_classification_name)).setText(name);
        ((EditText) d.findViewById(R.id.et_classification_num)).setText(order);
        // Confirms with 确定 after tap's wait.
        tap(d.findViewById(R.id.tv_ok));
    }

    private JsonObject type(String name) {
        // Categories live under goodstypes in the backend state, parents and sub-categories alike.
        for (JsonElement e : backend.state.getAsJsonArray("goodstypes")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void browseCategoriesAndGoods() {
        // hongyun has one level of categories.
        DishesManagerActivity screen = goodsScreen("hongyun");
        ListView nav = screen.findViewById(R.id.lv_shop_navigation);
        // The left list follows the backend's category order.
        assertEquals(Arrays.asList("热销推荐", "招牌川菜", "主食", "饮品", "凉菜"), texts(nav, R.id.tv_navigation_name));
        assertEquals("热销推荐", text(screen.getWindow().getDecorView(), R.id.tv_shop_classification_name));
        // The first category is shown and loaded on opening, with no tap.
        waitUntil(() -> texts(goodsView(screen), R.id.tv_shop_name).equals(Arrays.asList("番茄炒蛋")));

        ListView lv = category(screen, 1);
        assertEquals("招牌川菜", text(screen.getWindow().getDecorView(), R.id.tv_shop_classification_name));
        // Adapter counts include the header and footer rows: 12 means a first page of 10 goods.
        waitUntil(() -> lv.getAdapter().getCount() == 10 + 2);
        assertEquals("28.00", text(row(lv, R.id.tv_shop_name, "宫保鸡丁"), R.id.tv_shop_money));
        // 查看更多 fetches page two, which holds the eleventh goods.
        tap(((XListView) lv).mFooterView.mContentView); // 查看更多
        waitUntil(() -> lv.getAdapter().getCount() == 11 + 2);
        tap(((XListView) lv).mFooterView.mContentView);
        // A third page finds nothing more and says so in a toast.
        waitForToast("没有更多商品");
        // Pull-to-refresh starts over from page one, back to 10 goods.
        pullDown(lv);
        waitUntil(() -> lv.getAdapter().getCount() == 10 + 2);

        // 凉菜 has no goods.
        ListView empty = category(screen, 4);
        // An empty category shows the placeholder and hides the list itself.
        waitUntil(() -> goodsList(screen).getView().findViewById(R.id.llay_not_dishes).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void goodsListKeepsItsRowsOnAnEmptyPageAndVolumeKeysAndIgnoresALateReply() {
        // The original handler is kept so page one still gets real data.
        Backend.Action real = backend.actions.get("newgoodslist");
        boolean[] refuse = {false};
        // Later pages return an empty array, and once refuse is set every request fails.
        backend.actions.put("newgoodslist", r -> refuse[0] ? Backend.fail("系统繁忙")
                : "1".equals(r.param("page")) ? real.run(r) : Backend.ok(new JsonArray())); // an empty array after the last page
        DishesManagerActivity screen = goodsScreen("hongyun");
        ListView lv = category(screen, 2);
        // 主食 holds three goods.
        waitUntil(() -> texts(lv, R.id.tv_shop_name).size() == 3);
        tap(((XListView) lv).mFooterView.mContentView); // 查看更多
        waitForToast("没有更多商品");
        // An empty page adds no rows and clears none.
        assertEquals(3, texts(lv, R.id.tv_shop_name).size());

        // A volume key press must not close the screen.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(screen.isFinishing());

        // the list closes before a refused reload answers
        refuse[0] = true;
        // The pull sends a reload that fails; the fragment is removed before the reply lands, and
        // settle lets that late reply run against the removed fragment without throwing.
        DishesManagerFragment list = goodsList(screen);
        pullDown(lv);
        screen.getSupportFragmentManager().beginTransaction().remove(list).commitNow();
        settle();

        // Back still closes the screen afterwards.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void twoLevelShopShowsSubCategories() {
        // lvyuan has parent categories with sub-categories.
        DishesManagerActivity screen = goodsScreen("lvyuan");
        ListView nav = screen.findViewById(R.id.lv_shop_navigation);
        assertEquals(Arrays.asList("蔬菜水果", "粮油调味", "日用百货"), texts(nav, R.id.tv_navigation_name));
        // Each parent row embeds its own list of sub-categories.
        ListView sons = nav.getChildAt(0).findViewById(R.id.lv_dishes_more);
        assertEquals(Arrays.asList("时令蔬菜", "新鲜水果"), texts(sons, R.id.tv_dishes_more_name));
        // The first sub-category, not its parent, is what opens.
        assertEquals("时令蔬菜", text(screen.getWindow().getDecorView(), R.id.tv_shop_classification_name));
        waitUntil(() -> texts(goodsView(screen), R.id.tv_shop_name).equals(Arrays.asList("上海青", "西兰花")));

        // Tapping a sub-category row switches the goods shown.
        tapRow(sons, 1);
        assertEquals("新鲜水果", text(screen.getWindow().getDecorView(), R.id.tv_shop_classification_name));
        waitUntil(() -> texts(goodsView(screen), R.id.tv_shop_name).equals(Arrays.asList("红富士苹果")));

        // Tapping a parent shows its first sub-category, 大米面粉.
        category(screen, 1);
        assertEquals("大米面粉", text(screen.getWindow().getDecorView(), R.id.tv_shop_classification_name));
        waitUntil(() -> texts(goodsView(screen), R.id.tv_shop_name).equals(Arrays.asList("东北大米")));
    }

    @Test
    public void offAndOnTheShelf() {
        DishesManagerActivity screen = goodsScreen("hongyun");
        ListView lv = category(screen, 2);
        waitUntil(() -> texts(lv, R.id.tv_shop_name).size() == 3);
        // A live goods offers 下架 and hides the off-shelf mark.
        View slf = row(lv, R.id.tv_shop_name, "酸辣粉");
        assertEquals("下架", text(slf, R.id.tv_up_low_shelves));
        assertEquals(View.GONE, slf.findViewById(R.id.tv_shelves).getVisibility());
        tap(slf.findViewById(R.id.tv_up_low_shelves));
        // The confirm dialog names the action before anything is sent.
        assertEquals("确认下架此商品?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_notice));
        Dialog d = confirm("下架");
        waitForToast("下架成功");
        // The backend records the goods as not live.
        assertEquals("0", goods("酸辣粉").get("is_live").getAsString());
        // The row is found again each time, as the list rebinds after the change.
        waitUntil(() -> "上架".equals(text(row(lv, R.id.tv_shop_name, "酸辣粉"), R.id.tv_up_low_shelves)));
        assertEquals(View.VISIBLE, row(lv, R.id.tv_shop_name, "酸辣粉").findViewById(R.id.tv_shelves).getVisibility());
        // The dialog that confirm returned has closed.
        assertFalse(d.isShowing());

        // 米饭 starts off the shelf, so the same button puts it back.
        tap(row(lv, R.id.tv_shop_name, "米饭").findViewById(R.id.tv_up_low_shelves));
        confirm("上架");
        waitForToast("上架成功");
        assertEquals("1", goods("米饭").get("is_live").getAsString());
        waitUntil(() -> "下架".equals(text(row(lv, R.id.tv_shop_name, "米饭"), R.id.tv_up_low_shelves)));
    }

    @Test
    public void deleteGoods() {
        DishesManagerActivity screen = goodsScreen("hongyun");
        ListView lv = category(screen, 2);
        waitUntil(() -> texts(lv, R.id.tv_shop_name).size() == 3);
        tap(row(lv, R.id.tv_shop_name, "酸辣粉").findViewById(R.id.tv_delete));
        Dialog d = ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog and deletes nothing.
        tap(d.findViewById(R.id.tv_cancel));
        assertFalse(d.isShowing());
        assertTrue(goods("酸辣粉") != null);

        tap(row(lv, R.id.tv_shop_name, "酸辣粉").findViewById(R.id.tv_delete));
        // The second attempt is confirmed.
        assertEquals("确认删除此商品?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_notice));
        confirm("删除");
        waitForToast("删除成功");
        assertNull(goods("酸辣粉"));
        // The two remaining goods keep their order.
        waitUntil(() -> texts(lv, R.id.tv_shop_name).equals(Arrays.asList("米饭", "担担面")));
    }

    @Test
    public void addGoodsWithUploadedImage() throws Exception {
        DishesManagerActivity screen = goodsScreen("hongyun");
        DishesAddActivity add = addScreen(screen);
        // New goods start with the unit 份.
        assertEquals("份", text(add.getWindow().getDecorView(), R.id.tv_unit_default));
        pickImage(add);
        // pickImage made the only upload so far, so its key is the image path.
        String img = backend.uploads.keySet().iterator().next();
        // The app uploads it as image/jpeg even though a PNG was picked.
        assertEquals("image/jpeg", backend.uploads.get(img).contentType);
        ImageView shown = add.findViewById(R.id.imv_add);
        waitUntil(() -> shown.getDrawable() != null); // fetched back from the stand-in by the image loader

        fill(add, R.id.tv_shop_name, "宫保虾球");
        fill(add, R.id.tv_shop_desc, "鲜虾仁");
        fill(add, R.id.tv_shop_price, "38");
        fill(add, R.id.tv_shop_num, "20");
        tap(add.findViewById(R.id.tv_unit_default));
        // The unit choices open in a popup whose content is a ListView.
        ListView units = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(Arrays.asList("份", "碗", "杯", "例"), texts(units, R.id.tv_unit));
        // Row 1 is 碗.
        tapRow(units, 1);
        assertEquals("碗", text(add.getWindow().getDecorView(), R.id.tv_unit_default));
        // Row 1 of the picker is 招牌川菜, a top-level category.
        pickCategory(add, 1, -1);
        assertEquals("招牌川菜", text(add.getWindow().getDecorView(), R.id.tv_classification));
        // Saving closes the add page once the backend accepts.
        tap(add.findViewById(R.id.tv_add_ok));
        waitUntil(add::isFinishing);
        JsonObject saved = goods("宫保虾球");
        // The saved record holds the category id, the price with two decimals, the stock as count,
        // the uploaded path, the unit as goodattr and the description as instro.
        assertEquals("12", saved.get("typeid").getAsString());
        assertEquals("38.00", saved.get("cost").getAsString());
        assertEquals("20", saved.get("count").getAsString());
        assertEquals(img, saved.get("img").getAsString());
        assertEquals("碗", saved.get("goodattr").getAsString());
        assertEquals("鲜虾仁", saved.get("instro").getAsString());
    }

    @Test
    public void missingFieldsGiveToasts() throws Exception {
        DishesAddActivity add = addScreen(goodsScreen("hongyun"));
        fill(add, R.id.tv_shop_name, "口水鸡");
        fill(add, R.id.tv_shop_price, "26");
        fill(add, R.id.tv_shop_num, "10");
        // The image is checked first: with the other fields filled, only its toast shows.
        tap(add.findViewById(R.id.tv_add_ok));
        waitForToast("商品的图片没有上传成功,请重新上传");
        pickImage(add);
        // Rows are name, price, stock, box fee and the toast expected; each breaks one rule, and
        // the last lacks only a category.
        String[][] cases = {
                {"", "26", "10", "", "商品的名称不能为空,请添加"},
                {"口水鸡", "", "10", "", "商品的价格不能为空,请添加"},
                {"口水鸡", "2x", "10", "", "商品的价格必须为整数或小数,请修改"},
                {"口水鸡", "26", "1.5", "", "商品的库存必须为整数,请修改"},
                {"口水鸡", "26", "10", "a", "商品的餐盒费必须为整数或小数,请修改"},
                {"口水鸡", "26", "10", "1", "商品的分类不能为空,请添加"}};
        for (String[] c : cases) {
            fill(add, R.id.tv_shop_name, c[0]);
            fill(add, R.id.tv_shop_price, c[1]);
            fill(add, R.id.tv_shop_num, c[2]);
            fill(add, R.id.et_bagcost, c[3]);
            tap(add.findViewById(R.id.tv_add_ok));
            waitForToast(c[4]);
        }
        // Category row 4 (凉菜) makes every field valid, so removing the image alone brings the
        // image toast back.
        pickCategory(add, 4, -1);
        tap(add.findViewById(R.id.imv_delete));
        tap(add.findViewById(R.id.tv_add_ok));
        waitForToast("商品的图片没有上传成功,请重新上传");
        // Nothing was saved and the page stays open.
        assertNull(goods("口水鸡"));
        assertFalse(add.isFinishing());
    }

    @Test
    public void specsMakeOneRowPerCombination() throws Exception {
        DishesAddActivity add = addScreen(goodsScreen("hongyun"));
        // Two options in each of the first two groups, then one in the third, which is refused.
        pickSpecs(add, new int[]{0, 0}, new int[]{0, 1}, new int[]{1, 0}, new int[]{1, 1}, new int[]{2, 0});
        assertEquals("最多添加两种规格类型", ShadowToast.getTextOfLatestToast());
        // Two sizes by two spice levels give four rows, all with blank price and stock.
        assertEquals(Arrays.asList("小份,微辣  ", "小份,中辣  ", "大份,微辣  ", "大份,中辣  "), specRows(add));
        assertEquals(View.GONE, add.findViewById(R.id.llay_not_add).getVisibility());

        // Batch setting fills price and stock on every row.
        tap(add.findViewById(R.id.tv_batch_setting));
        Dialog batch = ShadowDialog.getLatestDialog();
        ((EditText) batch.findViewById(R.id.et_shop_price)).setText("20");
        ((EditText) batch.findViewById(R.id.et_shop_num)).setText("9");
        tap(batch.findViewById(R.id.tv_ok));
        assertEquals(Arrays.asList("小份,微辣 20 9", "小份,中辣 20 9", "大份,微辣 20 9", "大份,中辣 20 9"), specRows(add));
        // Row 2 gets its own price and the minus on row 3 removes that combination, as the three
        // saved products show.
        ViewGroup rows = add.findViewById(R.id.llay_add);
        ((EditText) rows.getChildAt(2).findViewById(R.id.tv_shop_price)).setText("24.5");
        rows.getChildAt(3).findViewById(R.id.imv_shop_price_minus).performClick();

        pickImage(add);
        fill(add, R.id.tv_shop_name, "红油抄手");
        pickCategory(add, 2, -1);
        tap(add.findViewById(R.id.tv_add_ok));
        waitUntil(add::isFinishing);
        JsonObject saved = goods("红油抄手");
        // have_det marks goods with specs; typeid is the id of 主食.
        assertEquals("1", saved.get("have_det").getAsString());
        assertEquals("13", saved.get("typeid").getAsString());
        // Each product keeps its option ids; the price edited to 24.5 is saved as 24.50.
        assertEquals(Arrays.asList("101,201 小份,微辣 20.00 9", "101,202 小份,中辣 20.00 9", "102,201 大份,微辣 24.50 9"),
                products(saved));
        assertEquals("20.00", saved.get("cost").getAsString());
    }

    @Test
    public void editChangesThePrice() {
        DishesManagerActivity screen = goodsScreen("hongyun");
        ListView lv = category(screen, 1);
        waitUntil(() -> !texts(lv, R.id.tv_shop_name).isEmpty());
        // Position 1 is the first goods row, right after the pull header; here 宫保鸡丁.
        tapRow(lv, 1);
        Intent open = waitForStart(screen);
        assertEquals("edit", open.getStringExtra("action"));
        DishesAddActivity edit = Robolectric.buildActivity(DishesAddActivity.class, open).setup().get();
        View page = edit.getWindow().getDecorView();
        // The edit page is filled from the goods record once its category name shows.
        waitUntil(() -> "招牌川菜".equals(text(page, R.id.tv_classification)));
        assertEquals("宫保鸡丁", text(page, R.id.tv_shop_name));
        assertEquals("28.00", text(page, R.id.tv_shop_price));
        // In edit mode the button reads 保存.
        assertEquals("保存", text(page, R.id.tv_add_ok));
        fill(edit, R.id.tv_shop_price, "30.5");
        tap(edit.findViewById(R.id.tv_add_ok));
        waitUntil(edit::isFinishing);
        assertEquals("30.50", goods("宫保鸡丁").get("cost").getAsString());
        // The image stays as it was, since no new one was picked.
        assertEquals("upload/goods/gbjd.jpg", goods("宫保鸡丁").get("img").getAsString());

        // The list shows the new price only after a pull reloads it.
        pullDown(lv);
        waitUntil(() -> "30.50".equals(text(row(lv, R.id.tv_shop_name, "宫保鸡丁"), R.id.tv_shop_money)));
    }

    @Test
    public void manageCategories() {
        DishesManagerActivity screen = goodsScreen("hongyun");
        DishesClassificationManagerActivity manager = managerScreen(screen);
        RecyclerView rv = manager.findViewById(R.id.relv);
        waitUntil(() -> names(rv).equals(Arrays.asList("热销推荐", "招牌川菜", "主食", "饮品", "凉菜")));
        // The count line shows 11 goods, the same as the two pages seen while browsing.
        assertEquals("11件商品", text(managerRow(rv, "招牌川菜"), R.id.tv_classification_num));

        tap(manager.findViewById(R.id.tv_add_classification));
        // Order 0 puts the new category first.
        categoryDialog("特色小吃", "0");
        waitUntil(() -> names(rv).indexOf("特色小吃") == 0);
        // parent_id 0 marks a top-level category in this shop.
        assertEquals("0", type("特色小吃").get("parent_id").getAsString());
        ListView nav = screen.findViewById(R.id.lv_shop_navigation);
        // The goods screen's left list updates as well.
        assertEquals(Arrays.asList("特色小吃", "热销推荐", "招牌川菜", "主食", "饮品", "凉菜"), texts(nav, R.id.tv_navigation_name));
        // Position 1 is now 热销推荐, pushed down by the new first row.
        category(screen, 1);
        assertEquals("热销推荐", text(screen.getWindow().getDecorView(), R.id.tv_shop_classification_name));
        waitUntil(() -> texts(goodsView(screen), R.id.tv_shop_name).equals(Arrays.asList("番茄炒蛋")));

        tap(managerRow(rv, "特色小吃").findViewById(R.id.tv_editor));
        assertEquals("特色小吃", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.et_classification_name));
        // Renaming with order 6 moves the row to the end, and the old name is gone rather than
        // kept beside it.
        categoryDialog("风味小吃", "6");
        waitUntil(() -> names(rv).indexOf("风味小吃") == 5);
        assertNull(type("特色小吃"));
        DishesAddActivity add = addScreen(screen);
        // The picker lists it last too, at position 5.
        pickCategory(add, 5, -1);
        assertEquals("风味小吃", text(add.getWindow().getDecorView(), R.id.tv_classification));

        tap(managerRow(rv, "风味小吃").findViewById(R.id.tv_delete));
        confirm("删除");
        // Deleting brings the list back to the five original categories on both screens.
        waitUntil(() -> names(rv).size() == 5);
        assertNull(type("风味小吃"));
        assertEquals(Arrays.asList("热销推荐", "招牌川菜", "主食", "饮品", "凉菜"), texts(nav, R.id.tv_navigation_name));
    }

    @Test
    public void manageSubCategoriesInTwoLevelShop() {
        DishesManagerActivity screen = goodsScreen("lvyuan");
        DishesClassificationManagerActivity manager = managerScreen(screen);
        RecyclerView rv = manager.findViewById(R.id.relv);
        waitUntil(() -> names(rv).equals(Arrays.asList("蔬菜水果", "粮油调味", "日用百货")));
        // Sub-categories sit in a list inside their parent's row.
        ListView sons = managerRow(rv, "蔬菜水果").findViewById(R.id.lv_classification_manager);
        assertEquals(Arrays.asList("时令蔬菜", "新鲜水果"), texts(sons, R.id.tv_classification_name));

        tap(manager.findViewById(R.id.tv_add_classification));
        Spinner parent = ShadowDialog.getLatestDialog().findViewById(R.id.sp_classification);
        // The spinner picks the parent; idle lets its selection callback run before the dialog is
        // filled.
        parent.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        categoryDialog("纸巾湿巾", "1");
        waitUntil(() -> type("纸巾湿巾") != null);
        // The new type is stored under the chosen parent's id.
        assertEquals("26", type("纸巾湿巾").get("parent_id").getAsString());

        // The top level still has three rows; a sub-category adds none there.
        waitUntil(() -> names(rv).size() == 3);
        // Rows are looked up again after the list rebinds.
        ListView fruit = managerRow(rv, "蔬菜水果").findViewById(R.id.lv_classification_manager);
        tap(row(fruit, R.id.tv_classification_name, "新鲜水果").findViewById(R.id.tv_classification_edit));
        categoryDialog("进口水果", "2");
        waitUntil(() -> type("进口水果") != null);
        // Editing a sub-category keeps its parent.
        assertEquals("21", type("进口水果").get("parent_id").getAsString());
        ListView nav = screen.findViewById(R.id.lv_shop_navigation);
        // The goods screen's first parent shows the renamed child in place.
        waitUntil(() -> texts(nav.getChildAt(0).findViewById(R.id.lv_dishes_more), R.id.tv_dishes_more_name)
                .equals(Arrays.asList("时令蔬菜", "进口水果")));

        DishesAddActivity add = addScreen(screen);
        // Parent row 2 (日用百货), child 0: the sub-category just added.
        pickCategory(add, 2, 0);
        assertEquals("纸巾湿巾", text(add.getWindow().getDecorView(), R.id.tv_classification));

        // The parent row is clicked before its child list is read.
        managerRow(rv, "日用百货").performClick();
        ListView daily = managerRow(rv, "日用百货").findViewById(R.id.lv_classification_manager);
        tap(row(daily, R.id.tv_classification_name, "纸巾湿巾").findViewById(R.id.tv_classification_delete));
        confirm("删除");
        // Deleting the sub-category removes it from the backend.
        waitUntil(() -> type("纸巾湿巾") == null);
    }

    @Test
    public void goodsAndCategoryScreensReportAnUnreachableServer() {
        DishesManagerActivity screen = goodsScreen("lvyuan");
        ListView lv = goodsView(screen);
        waitUntil(() -> texts(lv, R.id.tv_shop_name).size() == 2);
        DishesClassificationManagerActivity manager = managerScreen(screen);
        RecyclerView rv = manager.findViewById(R.id.relv);
        waitUntil(() -> names(rv).size() == 3);
        // With the backend stopped, every later request fails to connect.
        backend.stop();

        // Each toast pairs with the action at the same index; texts differ by screen, down to
        // full-width or ASCII commas and 错误 or 延迟.
        String[] expected = {"网络错误,请稍后重试", "网络错误,请稍后重试", "网络延迟，请稍后重试", "网络错误，请稍后重试",
                "网络错误，请稍后重试", "网络延迟,请联系平台", "网络延迟,请联系平台", "网络错误，请稍后重试"};
        Runnable[] actions = {
                () -> { tap(row(lv, R.id.tv_shop_name, "上海青").findViewById(R.id.tv_up_low_shelves)); confirm("下架"); },
                () -> { tap(row(lv, R.id.tv_shop_name, "上海青").findViewById(R.id.tv_delete)); confirm("删除"); },
                () -> tap(((XListView) lv).mFooterView.mContentView), // 查看更多
                () -> { tap(managerRow(rv, "日用百货").findViewById(R.id.tv_editor)); categoryDialog("日用品", "3"); },
                () -> { tap(managerRow(rv, "日用百货").findViewById(R.id.tv_delete)); confirm("删除"); },
                () -> { tap(row(managerRow(rv, "蔬菜水果").findViewById(R.id.lv_classification_manager), R.id.tv_classification_name, "新鲜水果")
                        .findViewById(R.id.tv_classification_edit)); categoryDialog("进口水果", "2"); },
                () -> { tap(row(managerRow(rv, "蔬菜水果").findViewById(R.id.lv_classification_manager), R.id.tv_classification_name, "新鲜水果")
                        .findViewById(R.id.tv_classification_delete)); confirm("删除"); },
                () -> Robolectric.buildActivity(DishesManagerActivity.class, screen.getIntent()).setup()}; // the goods screen opened again
        for (int i = 0; i < actions.length; i++) {
            // Clearing earlier toasts keeps a previous identical text from satisfying the wait.
            ShadowToast.reset();
            actions[i].run();
            waitForToast(expected[i]);
        }
        assertEquals(1, goodsList(screen).page); // the failed page is asked for again
    }

    @Test
    public void categoryRulesRefuseBadInput() {
        DishesManagerActivity screen = goodsScreen("hongyun");
        DishesClassificationManagerActivity manager = managerScreen(screen);
        RecyclerView rv = manager.findViewById(R.id.relv);
        waitUntil(() -> names(rv).size() == 5);
        tap(manager.findViewById(R.id.tv_add_classification));
        // A name already used is refused.
        categoryDialog("主食", "1");
        waitForToast("此商品分类已经增加,不能再次添加");
        // A non-numeric order is refused.
        categoryDialog("夜宵", "第一");
        waitForToast("顺序号需是整数，请重新输入");
        // A category that still holds goods cannot be deleted.
        tap(managerRow(rv, "饮品").findViewById(R.id.tv_delete));
        confirm("删除");
        waitForToast("该分类下还有商品,不能删除");
        // None of the refused changes reached the backend.
        assertTrue(type("饮品") != null && type("夜宵") == null);

        DishesAddActivity add = addScreen(screen);
        tap(add.findViewById(R.id.llay_classification));
        Intent start = shadowOf(add).getNextStartedActivityForResult().intent;
        DishesClassificationActivity picker = Robolectric.buildActivity(DishesClassificationActivity.class, start).setup().get();
        ListView lv = picker.findViewById(R.id.lv_classification);
        // The picker's adapter has no extra rows: five categories, count 5.
        waitUntil(() -> lv.getAdapter().getCount() == 5);
        // The picker can add a category itself; order 9 places it last.
        tap(picker.findViewById(R.id.tv_add_classification));
        categoryDialog("夜宵", "9");
        waitUntil(() -> texts(lv, R.id.tv_classification_name).equals(Arrays.asList("热销推荐", "招牌川菜", "主食", "饮品", "凉菜", "夜宵")));
        assertEquals("9", type("夜宵").get("orderid").getAsString());
    }

    @Test
    public void reopenedSpecsKeepEnteredRowsAndNeedEveryPrice() throws Exception {
        DishesAddActivity add = addScreen(goodsScreen("hongyun"));
        // Two sizes and one spice level: two combinations.
        pickSpecs(add, new int[]{0, 0}, new int[]{0, 1}, new int[]{1, 0});
        tap(add.findViewById(R.id.tv_batch_setting));
        Dialog batch = ShadowDialog.getLatestDialog();
        ((EditText) batch.findViewById(R.id.et_shop_price)).setText("20.5");
        ((EditText) batch.findViewById(R.id.et_shop_num)).setText("9");
        tap(batch.findViewById(R.id.tv_ok));
        fill(add, R.id.tv_shop_name, "钟水饺");
        pickCategory(add, 2, -1);
        // Saving without an image is refused.
        tap(add.findViewById(R.id.tv_add_ok));
        waitForToast("图片没有上传成功");

        // Adding the second spice level doubles the combinations.
        pickSpecs(add, new int[]{1, 1});
        // Rows entered earlier keep their values; the new combinations follow them, blank.
        assertEquals(Arrays.asList("小份,微辣 20.5 9", "大份,微辣 20.5 9", "小份,中辣  ", "大份,中辣  "), specRows(add));
        pickImage(add);
        // The blank prices now stop the save, and nothing is stored.
        tap(add.findViewById(R.id.tv_add_ok));
        waitForToast("商品的价格不能为空,请添加");
        assertNull(goods("钟水饺"));
    }

    @Test
    public void editingSpecGoodsKeepsItsCombinations() {
        DishesManagerActivity screen = goodsScreen("hongyun");
        ListView lv = category(screen, 2);
        waitUntil(() -> texts(lv, R.id.tv_shop_name).size() == 3);
        // Position 3 is the third goods, 担担面, which has specs.
        tapRow(lv, 3);
        DishesAddActivity edit = Robolectric.buildActivity(DishesAddActivity.class, waitForStart(screen)).setup().get();
        // The edit page rebuilds one row per saved product.
        waitUntil(() -> specRows(edit).equals(Arrays.asList("小份 14.00 50", "大份 18.00 30")));
        assertEquals(View.GONE, edit.findViewById(R.id.llay_not_add).getVisibility());
        // Row 1's price is changed to 19.
        ViewGroup rows = edit.findViewById(R.id.llay_add);
        ((EditText) rows.getChildAt(1).findViewById(R.id.tv_shop_price)).setText("19");
        tap(edit.findViewById(R.id.tv_add_ok));
        waitUntil(edit::isFinishing);
        JsonObject saved = goods("担担面");
        // Product ids stay the same after the edit.
        assertEquals(Arrays.asList("101 小份 14.00 50", "102 大份 19.00 30"), products(saved));
        // cgg joins the option ids of the combinations.
        assertEquals("101,102", saved.get("cgg").getAsString());
        assertEquals("upload/goods/ddm.jpg", saved.get("img").getAsString());
    }
}
