package com.talvono.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fragment.OrderFragment;
import fragment.ProcessedFragment;
import fragment.SettingFragment;
import fragment.StoreOperationFragment;

public class StartAndLoginTest extends StandInTest {

    /**
     * Idles 300 ms of looper time so that a popup the launcher posts with a delay gets shown. The
     * popup is looked up through the application shadow, not through the activity.
     */
    private PopupWindow consentPopup(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void firstStartAsksConsentThenOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PopupWindow popup = consentPopup(main);
        popup.getContentView().findViewById(R.id.tv_ok).performClick();
        Intent login = waitForStart(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Gives late replies time to arrive, so a second start queued by a duplicate reply would
        // show up as a non-null next activity.
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This launch finds the consent row that the first tap wrote, so no popup appears. The
        // only wait is looper time, which shows that the login start does not wait on a network
        // reply.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(LoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementLinksShowTheServedTexts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView dongtai = consentPopup(main).getContentView().findViewById(R.id.dongtai);
        android.text.Spanned text = (android.text.Spanned) dongtai.getText();
        // The consent text must carry exactly two clickable spans: the first opens the service
        // agreement and the second opens the privacy page.
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(dongtai);
        assertEquals(XieYiServerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        links[1].onClick(dongtai);
        assertEquals(XieYiYinSiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.yinsibtv_2).performClick();
        Intent privacy = shadowOf(login).getNextStartedActivity();
        XieYiYinSiActivity page = Robolectric.buildActivity(XieYiYinSiActivity.class, privacy).setup().get();
        String served = backend.state.getAsJsonObject("singles").get("xy_ys").getAsString();
        WebView web = page.findViewById(R.id.webView1);
        // The shadow returns null until the page has loaded its data, so the check compares
        // against null instead of dereferencing it.
        waitUntil(() -> served.equals(shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(web).getLastLoadDataWithBaseURL().data));
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.titlename)).getText().toString());
    }

    @Test
    public void returningFromAnAgreementKeepsTheOneConsentPopup() {
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        PopupWindow popup = consentPopup(start.get());
        TextView dongtai = popup.getContentView().findViewById(R.id.dongtai);
        android.text.Spanned text = (android.text.Spanned) dongtai.getText();
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(dongtai);
        // Runs the same controller through a stop and restart, as leaving for the agreement page
        // and coming back does. Resuming must reuse the popup instead of showing a new one.
        start.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertSame(popup, shadowOf(app).getLatestPopupWindow());
        assertTrue(popup.isShowing());
    }

    @Test
    public void aDeniedPhonePermissionExplainsInsteadOfAskingAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(10, asked.requestCode);
        // One DENIED entry for each requested permission, so the result looks as if every
        // permission was refused.
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(10, asked.requestedPermissions, denied);
        // The same request object means the launcher did not ask a second time after the denial.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals("帮助", String.valueOf(shadowOf(help).getTitle()));
    }

    /**
     * True while any ProgressDialog that was shown is still showing. The failure tests use it to
     * check that the spinner is dismissed when a request fails.
     */
    private static boolean loading() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void requestsThatCannotReachTheServerAreReported() {
        backend.stop();
        LoginActivity login = loginWith("hongyun", "123456");
        waitForToast("数据获取失败,将检查网络连接或者联系客服");
        assertFalse(loading());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Clears the previous toast, so the next wait cannot pass on the login screen's earlier
        // toast.
        ShadowToast.reset();
        savedAccount("101", "123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForToast("数据获取失败,将检查网络连接或者联系客服");

        for (Class<? extends android.app.Activity> page : java.util.Arrays.asList(XieYiServerActivity.class,
                XieYiYinSiActivity.class, XieYiActivity.class)) {
            ShadowToast.reset();
            Robolectric.buildActivity(page).setup();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("失败:"));
            assertFalse(loading());
        }
    }

    /**
     * Writes the consent row first, fills the name and password fields, and taps the login button.
     * It returns without waiting, so callers choose what to wait for.
     */
    private LoginActivity loginWith(String name, String pass) {
        agreed();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText)).setText(name);
        ((EditText) login.findViewById(R.id.editText2)).setText(pass);
        login.findViewById(R.id.button1).performClick();
        return login;
    }

    @Test
    public void merchantLogsInAndIsRemembered() {
        LoginActivity login = loginWith("hongyun", "123456");
        Intent index = waitForStart(login);
        assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());
        assertEquals("101", app.getSharedPreferences("userInfo", 0).getString("uid", ""));

        IndexActivity home = Robolectric.buildActivity(IndexActivity.class, index).setup().get();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(shown instanceof ProcessedFragment);

        // A new launcher finds the saved account, checks it, and goes straight to the home shell.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(IndexActivity.class.getName(), waitForStart(next).getComponent().getClassName());
    }

    @Test
    public void passwordWithSignsWorksAndNeverStandsInTheAddress() {
        merchant().addProperty("password", "a&b #1+");
        LoginActivity login = loginWith("hongyun", "a&b #1+");
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class, waitForStart(login)).setup().get();
        android.widget.ListView newOrders = home.findViewById(R.id.lv_processed_order);
        // The list fills only after replies arrive, so its count is polled. The check passes once
        // the adapter count minus two equals four.
        waitUntil(() -> newOrders.getAdapter().getCount() - 2 == 4);
        // Holds the list's monitor while streaming over it, so nothing else that locks on this
        // list can change it during the checks.
        synchronized (backend.queries) {
            assertTrue(backend.queries.stream().anyMatch(q -> q.contains("action=appwaitorder")));
            // No recorded query may carry a pwd= parameter, which keeps the password out of the
            // request address.
            assertTrue(backend.queries.stream().noneMatch(q -> q.contains("pwd=")));
        }
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        LoginActivity login = loginWith("hongyun", "bad");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败:"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // The login screen is not finishing, so the user can try again.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void nonMerchantIsRefused() {
        LoginActivity login = loginWith("buyer01", "123456");
        waitForToast("登录失败:登录帐号不是商家会员");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void staleSavedAccountGoesToLogin() {
        agreed();
        savedAccount("101", "old-password");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), waitForStart(main).getComponent().getClassName());
    }

    @Test
    public void bottomTabsSwitchFragments() {
        IndexActivity home = startLoggedIn();
        // The two arrays are paired by index. The order ends on the processed tab, which the home
        // shell shows first, so every click switches away from the fragment that was showing
        // before.
        int[] tabs = {R.id.llay_order, R.id.llay_store_operation, R.id.llay_setting, R.id.llay_processed};
        Class<?>[] shown = {OrderFragment.class, StoreOperationFragment.class, SettingFragment.class, ProcessedFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // Idling lets the fragment transaction started by the click commit before the visible
            // fragment is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown[i].isInstance(visibleFragment(home)));
        }
    }

    /**
     * Returns the first fragment in the content container that is visible. It returns null when
     * none is, and isInstance(null) is false, so the tab assertion then fails.
     */
    private static Fragment visibleFragment(IndexActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.content && f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
