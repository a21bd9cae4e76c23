/*
 * Robolectric tests that drive the promotion screens from the logged-in home, through the host
 * activity's create and list tabs, into the new or edit form and back, and then check both the
 * rows shown and what the backend stored. Robolectric only records the activities a screen starts,
 * so the helpers take each recorded intent and build that activity by hand. They also hand a
 * finished form's result back to the host themselves. List rows are built straight from the list
 * adapter, and they count only while the list is visible. The seeded backend holds five
 * promotions, as the count checks show, and a newly created promotion gets id "6".
 */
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fragment.ActivityCreateFragment;
import fragment.ActivityListFragment;
import standin.Backend;

/**
 * Relies on its base class for startLoggedIn, waitUntil, settle, waitForToast, text and the
 * backend field used throughout.
 */
public class PromotionTest extends StandInTest {

    /** A user's tap: well after the last one, so the app's double-click guard lets it through. */
    private static void tap(View v) {
        // idleFor moves the main looper's clock on by 600 ms and runs every task that falls due.
        // Posted work from the previous tap therefore finishes first, and the click lands outside
        // the guard window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
    }

    /** 门店运营 → 促销活动, from the app's start. */
    private PromotionActivity openPromotions() {
        IndexActivity home = startLoggedIn();
        tap(home.findViewById(R.id.llay_store_operation));
        // Runs the work posted by the store-operation tap, so that the gocx entry is ready before
        // it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(home.findViewById(R.id.gocx));
        // setup() takes the recorded intent through create, start and resume, and returns the live
        // form.
        return Robolectric.buildActivity(PromotionActivity.class, started(home, PromotionActivity.class)).setup().get();
    }

    private static Intent started(Activity from, Class<?> type) {
        // The one-element array lets the lambda assign the intent, since a captured local would
        // have to be effectively final.
        Intent[] next = new Intent[1];
        // Each getNextStartedActivity call removes an intent from the recorded queue. Intents for
        // other classes are therefore consumed and dropped until one names the wanted class.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    private static <T extends Fragment> T fragment(PromotionActivity promo, Class<T> type) {
        // Returns the first attached fragment of the given class, or null when the manager holds
        // none. Callers use the null case to see whether a tab exists.
        for (Fragment f : promo.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Taps a kind tile on the create tab and opens the form it starts. */
    private NewPromotionActivity chooseKind(PromotionActivity promo, int tile) {
        tap(promo.findViewById(tile));
        return Robolectric.buildActivity(NewPromotionActivity.class, started(promo, NewPromotionActivity.class)).setup().get();
    }

    private static void fill(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * The offset counts days from today, and Calendar.add carries it across month ends. For
     * example, on the 28th of a 30-day month, an offset of 5 gives the 3rd of the next month.
     */
    private static void pickDate(NewPromotionActivity form, int id, int offset) {
        tap(form.findViewById(id));
        // This assumes the tap opened a DatePickerDialog; any other latest dialog makes the cast
        // fail.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void commitAndExpect(NewPromotionActivity form, String toast) {
        // Clearing earlier toasts stops waitForToast from matching a message left by an earlier
        // commit. This matters where the same message is expected several times in a row.
        ShadowToast.reset();
        tap(form.findViewById(R.id.tv_commit));
        waitForToast(toast);
    }

    /** Hands the form's result back to the create tab, as the system does when the form finishes. */
    private static void returnResult(PromotionActivity promo, NewPromotionActivity form) {
        assertTrue(form.isFinishing());
        // Result code 1 is what the form sets after a successful save; an invalid form never
        // reaches this point.
        assertEquals(1, shadowOf(form).getResultCode());
        // receiveResult finds the request code the host used when it started this intent, then
        // calls the host's onActivityResult with the form's code and data.
        shadowOf(promo).receiveResult(form.getIntent(), 1, shadowOf(form).getResultIntent());
    }

    private static List<View> rows(PromotionActivity promo) {
        ListView lv = fragment(promo, ActivityListFragment.class).getView().findViewById(R.id.lv_activity);
        ListAdapter adapter = lv.getAdapter();
        List<View> rows = new ArrayList<>();
        // A hidden list yields no rows even when its adapter holds items, so row() returns null
        // until the list tab is showing.
        for (int i = 0; lv.getVisibility() == View.VISIBLE && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row on every call, so each call
            // to rows() returns new views. Their click listeners still come from the adapter.
            rows.add(adapter.getView(i, null, lv));
        }
        return rows;
    }

    private static View row(PromotionActivity promo, String rule) {
        for (View r : rows(promo)) {
            // Rows are matched on the exact rule text, and the first match wins.
            if (text(r, R.id.tv_activity_rule).equals(rule)) {
                return r;
            }
        }
        return null;
    }

    /** Taps a status tab of the list and waits for the row with this rule. */
    private static View showTab(PromotionActivity promo, int tab, String rule) {
        // The status tab starts an asynchronous load, so the row is awaited and then rebuilt,
        // rather than read at once.
        tap(fragment(promo, ActivityListFragment.class).getView().findViewById(tab));
        waitUntil(() -> row(promo, rule) != null);
        return row(promo, rule);
    }

    private PromotionActivity openList() {
        PromotionActivity promo = openPromotions();
        tap(promo.findViewById(R.id.rlay_activity_list));
        // This seeded promotion shows on the list's default tab, so its row appearing means the
        // first load is done. settle then drains whatever work is left.
        waitUntil(() -> row(promo, "满20元免配送费") != null);
        settle();
        return promo;
    }

    private JsonObject promotion(String id) {
        // Returns null once the promotion is gone, which the delete test relies on.
        return backend.byField("promotions", "id", id);
    }

    private int promotionCount() {
        return backend.state.getAsJsonArray("promotions").size();
    }

    private static View dialogView(int id) {
        // The confirmation dialogs use their own layout, so their views are looked up in the
        // latest alert dialog's window.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id);
    }

    @Test
    public void createMinusWithTwoTiersFromTomorrowListsAsNotStarted() {
        PromotionActivity promo = openPromotions();
        settle();
        // Opening the promotions screen shows the create tab first.
        assertTrue(fragment(promo, ActivityCreateFragment.class).isVisible());
        assertFalse(fragment(promo, ActivityListFragment.class).isVisible());

        NewPromotionActivity form = chooseKind(promo, R.id.llay_minus);
        assertEquals("满减活动", text(form.getWindow().getDecorView(), R.id.tv_activity_type));
        fill(form, R.id.et_minus_full_amount, "30");
        fill(form, R.id.et_minus_amount, "5");
        // Each tap on imv_add adds one extra tier row to llay_more_minus_rule. The form's fixed
        // first tier is not part of that group, so the added row is child 0.
        tap(form.findViewById(R.id.imv_add));
        ViewGroup more = form.findViewById(R.id.llay_more_minus_rule);
        ((EditText) more.getChildAt(0).findViewById(R.id.et_minus_full_amount)).setText("60");
        ((EditText) more.getChildAt(0).findViewById(R.id.et_minus_amount)).setText("15");
        // A date range is picked only after choosing a custom period.
        tap(form.findViewById(R.id.rbtn_custom));
        // The range runs from tomorrow to five days ahead. Because it starts in the future, the
        // list shows the promotion as 待生效.
        pickDate(form, R.id.tv_start_time, 1);
        pickDate(form, R.id.tv_end_time, 5);
        commitAndExpect(form, "创建成功");
        // The form reports a listType of "1" in its result; after returnResult, the host switches
        // to the list tab.
        assertEquals("1", shadowOf(form).getResultIntent().getStringExtra("listType"));

        returnResult(promo, form);
        // The rule text joins the tiers with commas, in the order they were entered.
        waitUntil(() -> row(promo, "满30元减5元,满60元减15元") != null);
        assertTrue(fragment(promo, ActivityListFragment.class).isVisible());
        assertFalse(fragment(promo, ActivityCreateFragment.class).isVisible());
        View row = row(promo, "满30元减5元,满60元减15元");
        assertEquals("待生效", text(row, R.id.tv_activity_status));
        assertEquals(Backend.day(1) + " 至 " + Backend.day(5), text(row, R.id.tv_activity_date));
        JsonObject saved = promotion("6");
        // Tier thresholds go to limitcontent and the matching reductions to controlcontent, as
        // JSON string arrays in the same order.
        assertEquals("[\"30\",\"60\"]", saved.get("limitcontent").toString());
        assertEquals("[\"5\",\"15\"]", saved.get("controlcontent").toString());
    }

    @Test
    public void createDiscountOnWeekdaysListsAsInProgress() {
        PromotionActivity promo = openPromotions();
        NewPromotionActivity form = chooseKind(promo, R.id.llay_discount);
        fill(form, R.id.et_discount_full_amount, "40");
        fill(form, R.id.et_discount_degree, "8.5");
        tap(form.findViewById(R.id.rbtn_week));
        ViewGroup week = form.findViewById(R.id.mflay_week);
        // The first five weekday boxes are ticked; they are saved as limittime "1" to "5" and
        // shown as 每周一,二,三,四,五.
        for (int i = 0; i < 5; i++) {
            tap(week.getChildAt(i).findViewById(R.id.checkBox));
        }
        commitAndExpect(form, "创建成功");

        returnResult(promo, form);
        waitUntil(() -> row(promo, "满40元打8.5折") != null);
        View row = row(promo, "满40元打8.5折");
        // With no date range, the weekday promotion counts as already running and lists as 进行中.
        assertEquals("进行中", text(row, R.id.tv_activity_status));
        assertEquals("折扣活动", text(row, R.id.tv_activity_type));
        assertEquals("每周一,二,三,四,五", text(row, R.id.tv_activity_date));
        assertEquals("[\"1\",\"2\",\"3\",\"4\",\"5\"]", promotion("6").get("limittime").toString());
    }

    @Test
    public void invalidInputGivesItsToastAndSavesNothing() {
        PromotionActivity promo = openPromotions();
        NewPromotionActivity form = chooseKind(promo, R.id.llay_discount);
        // The discount amount is checked first, so an empty form gets its message.
        commitAndExpect(form, "请输入限制金额");
        fill(form, R.id.et_discount_full_amount, "40");
        // Both 0 and 10 are rejected along with 12, so a valid discount lies strictly between 0
        // and 10.
        for (String degree : new String[]{"0", "10", "12"}) {
            fill(form, R.id.et_discount_degree, degree);
            commitAndExpect(form, "请输入折扣力度在0-10之间");
        }
        fill(form, R.id.et_discount_degree, "8");
        tap(form.findViewById(R.id.rbtn_custom));
        // A custom period with no end date is rejected before the dates are compared.
        commitAndExpect(form, "请选择结束时间");
        pickDate(form, R.id.tv_start_time, 5);
        pickDate(form, R.id.tv_end_time, 2);
        // Here the start is 5 days ahead and the end only 2, so the start comes after the end.
        commitAndExpect(form, "开始时间不能大于结束时间,请重新设置");
        pickDate(form, R.id.tv_start_time, -5);
        pickDate(form, R.id.tv_end_time, -1);
        // Here both dates lie in the past: an end date one day ago fails even though the start
        // comes before it.
        commitAndExpect(form, "结束时间不能小于当前时间,请重新设置");
        settle();
        assertFalse(form.isFinishing());
        assertEquals(5, promotionCount());
    }

    @Test
    public void minusTiersStopAtFourAndADeletedTierIsNotSent() {
        PromotionActivity promo = openPromotions();
        NewPromotionActivity form = chooseKind(promo, R.id.llay_minus);
        fill(form, R.id.et_minus_full_amount, "20");
        fill(form, R.id.et_minus_amount, "3");
        for (int i = 0; i < 3; i++) {
            tap(form.findViewById(R.id.imv_add));
        }
        ShadowToast.reset();
        // Three added rows plus the fixed first tier make four tiers. The fourth tap is refused
        // with a toast and adds no row.
        tap(form.findViewById(R.id.imv_add));
        waitForToast("最多添加4种满减规则");
        ViewGroup more = form.findViewById(R.id.llay_more_minus_rule);
        assertEquals(3, more.getChildCount());
        String[][] tiers = {{"40", "8"}, {"60", "60"}, {"80", "15"}};
        for (int i = 0; i < 3; i++) {
            ((EditText) more.getChildAt(i).findViewById(R.id.et_minus_full_amount)).setText(tiers[i][0]);
            ((EditText) more.getChildAt(i).findViewById(R.id.et_minus_amount)).setText(tiers[i][1]);
        }
        // The tier {60, 60} fails because the threshold must be strictly greater than the
        // reduction; an equal pair is rejected.
        commitAndExpect(form, "限制金额需大于减免金额");

        // Removing the middle added row drops the 60/60 tier. The form's count field then reads 3,
        // and the saved name lists only the tiers that remain.
        tap(more.getChildAt(1).findViewById(R.id.imv_minus));
        assertEquals(3, form.count);
        commitAndExpect(form, "创建成功");
        assertEquals("满20元减3元,满40元减8元,满80元减15元", Backend.str(promotion("6"), "name"));
    }

    @Test
    public void kindWithAnOpenPromotionIsRefusedWithItsReasonAndAnAnswerAfterClosingOpensNothing() {
        PromotionActivity promo = openPromotions();
        // The seeded free-shipping promotion is still open, so choosing that kind gives this toast
        // and starts no form.
        tap(promo.findViewById(R.id.llay_shipping));
        waitForToast("已有未结束的免费配送活动,结束后才能再创建");
        settle();
        assertNull(shadowOf(promo).getNextStartedActivity());

        // the tab closes while the check for another kind is on its way
        CountDownLatch asked = new CountDownLatch(1), closed = new CountDownLatch(1);
        Backend.Action check = backend.actions.get("checkcx");
        // The wrapper blocks inside the backend's handling of checkcx for at most 5 seconds, so a
        // missed countDown cannot hang the test. It then answers with the original action.
        backend.actions.put("checkcx", r -> {
            asked.countDown();
            closed.await(5, TimeUnit.SECONDS);
            return check.run(r);
        });
        tap(promo.findViewById(R.id.llay_minus));
        waitUntil(() -> asked.getCount() == 0);
        // commitNow removes the create tab at once, while the check is still waiting for its
        // reply.
        promo.getSupportFragmentManager().beginTransaction().remove(fragment(promo, ActivityCreateFragment.class)).commitNow();
        closed.countDown();
        settle();
        // The reply that arrives after the tab is gone must start no form.
        assertNull(shadowOf(promo).getNextStartedActivity());
    }

    @Test
    public void statusTabsListOwnAndPlatformPromotions() {
        PromotionActivity promo = openList();
        assertFalse(fragment(promo, ActivityCreateFragment.class).isVisible());
        // tv_through is the running tab, tv_force the not-yet-started tab and tv_finish the ended
        // tab, as the status texts on their rows show.
        View own = showTab(promo, R.id.tv_through, "满20元免配送费");
        assertEquals("进行中", text(own, R.id.tv_activity_status));
        assertEquals("无限制", text(own, R.id.tv_activity_date));
        assertEquals(View.VISIBLE, own.findViewById(R.id.imv_activity_edit).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.imv_activity_delete).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.tv_platform).getVisibility());
        // Platform promotions carry the tv_platform label and no edit or delete buttons, so the
        // merchant cannot change them.
        View platform = row(promo, "平台新客立减: 满25元减8元");
        assertEquals(View.VISIBLE, platform.findViewById(R.id.tv_platform).getVisibility());
        assertEquals(View.GONE, platform.findViewById(R.id.imv_activity_edit).getVisibility());
        assertEquals(View.GONE, platform.findViewById(R.id.imv_activity_delete).getVisibility());
        assertEquals(2, rows(promo).size());

        View waiting = showTab(promo, R.id.tv_force, "满50元赠可乐一瓶");
        assertEquals("待生效", text(waiting, R.id.tv_activity_status));
        assertEquals(Backend.day(3) + " 至 " + Backend.day(10), text(waiting, R.id.tv_activity_date));
        assertEquals(1, rows(promo).size());

        View ended = showTab(promo, R.id.tv_finish, "满30元减5元");
        assertEquals("已结束", text(ended, R.id.tv_activity_status));
        // Ended rows lose their edit button but keep their delete button.
        assertEquals(View.GONE, ended.findViewById(R.id.imv_activity_edit).getVisibility());
        assertEquals(View.VISIBLE, ended.findViewById(R.id.imv_activity_delete).getVisibility());
        View stopped = row(promo, "满40元打9折");
        // A promotion that was stopped early lists under ended with status 活动终止.
        assertEquals("活动终止", text(stopped, R.id.tv_activity_status));
        assertEquals("每周六,日", text(stopped, R.id.tv_activity_date));
    }

    @Test
    public void editPrefillsTheFormAndTheSavedChangeShowsInTheList() {
        PromotionActivity promo = openList();
        tap(showTab(promo, R.id.tv_force, "满50元赠可乐一瓶").findViewById(R.id.imv_activity_edit));
        Intent edit = started(promo, NewPromotionActivity.class);
        assertEquals("edit", edit.getStringExtra("type"));
        NewPromotionActivity form = Robolectric.buildActivity(NewPromotionActivity.class, edit).setup().get();
        EditText gift = form.findViewById(R.id.et_increase_content);
        // The form is filled in asynchronously after it opens, so the test waits for the gift text
        // to arrive.
        waitUntil(() -> "可乐一瓶".equals(gift.getText().toString()));
        assertEquals("50", ((EditText) form.findViewById(R.id.et_increase_full_amount)).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.rbtn_custom)).isChecked());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 3);
        // Dates show as year.month.day without zero padding. The month is plus one because
        // Calendar months count from 0.
        assertEquals(c.get(Calendar.YEAR) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.DAY_OF_MONTH),
                text(form.getWindow().getDecorView(), R.id.tv_start_time));
        // The terminate button is hidden for a promotion that has not started yet.
        assertEquals(View.GONE, form.findViewById(R.id.tv_termination_activity).getVisibility());

        fill(form, R.id.et_increase_full_amount, "60");
        gift.setText("雪碧一瓶");
        commitAndExpect(form, "编辑成功");
        waitUntil(() -> row(promo, "满60元赠雪碧一瓶") != null);
        assertEquals("待生效", text(row(promo, "满60元赠雪碧一瓶"), R.id.tv_activity_status));
        // The end date is untouched, and the total stays at five, so an edit updates the existing
        // promotion in place.
        assertEquals(Backend.day(10), Backend.str(promotion("2"), "endtime"));
        assertEquals(5, promotionCount());
    }

    @Test
    public void terminatingARunningPromotionMovesItToEndedAsTerminated() {
        PromotionActivity promo = openList();
        tap(showTab(promo, R.id.tv_through, "满20元免配送费").findViewById(R.id.imv_activity_edit));
        NewPromotionActivity form = Robolectric.buildActivity(NewPromotionActivity.class,
                started(promo, NewPromotionActivity.class)).setup().get();
        View stop = form.findViewById(R.id.tv_termination_activity);
        // A running promotion's edit form shows the terminate button.
        assertEquals(View.VISIBLE, stop.getVisibility());
        tap(stop);
        assertEquals("确认终止活动?", ((android.widget.TextView) dialogView(R.id.tv_notice)).getText().toString());
        tap(dialogView(R.id.tv_ok));
        waitForToast("终止活动成功");
        assertTrue(form.isFinishing());
        // After termination the row leaves the running tab, while the platform row is still there,
        // which shows that the tab was reloaded.
        waitUntil(() -> row(promo, "满20元免配送费") == null && row(promo, "平台新客立减: 满25元减8元") != null);

        View ended = showTab(promo, R.id.tv_finish, "满20元免配送费");
        assertEquals("活动终止", text(ended, R.id.tv_activity_status));
        // Terminating sets the stored status to "0".
        assertEquals("0", Backend.str(promotion("1"), "status"));
    }

    @Test
    public void deletingAPromotionAfterConfirmationRemovesIt() {
        PromotionActivity promo = openList();
        tap(showTab(promo, R.id.tv_finish, "满30元减5元").findViewById(R.id.imv_activity_delete));
        assertEquals("确认删除此活动吗?", ((android.widget.TextView) dialogView(R.id.tv_notice)).getText().toString());
        // Cancelling the dialog leaves all five promotions stored.
        tap(dialogView(R.id.tv_cancel));
        settle();
        assertEquals(5, promotionCount());

        // The row is rebuilt from the adapter, so its delete button is fresh.
        tap(row(promo, "满30元减5元").findViewById(R.id.imv_activity_delete));
        tap(dialogView(R.id.tv_ok));
        waitForToast("删除成功");
        waitUntil(() -> row(promo, "满30元减5元") == null);
        assertTrue(row(promo, "满40元打9折") != null);
        assertNull(promotion("3"));
        assertEquals(4, promotionCount());
    }

    @Test
    public void deleteAndCreateCheckReportAnUnreachableServer() {
        PromotionActivity promo = openList();
        View ended = showTab(promo, R.id.tv_finish, "满30元减5元");
        // Once the backend stops, every request fails. Deleting and the create-tab check both end
        // in the same network toast.
        backend.stop();
        tap(ended.findViewById(R.id.imv_activity_delete));
        tap(dialogView(R.id.tv_ok));
        waitForToast("网络连接错误,请稍后重试或联系客服");
        assertEquals(5, promotionCount());

        ShadowToast.reset();
        tap(promo.findViewById(R.id.rlay_activity_create));
        tap(promo.findViewById(R.id.llay_minus));
        waitForToast("网络连接错误,请稍后重试或联系客服");
        settle();
        // A check that fails starts no form.
        assertNull(shadowOf(promo).getNextStartedActivity());
    }
}
