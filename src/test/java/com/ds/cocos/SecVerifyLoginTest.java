/*
 * Exercises SecVerifyLogin's login, phone-binding, sharing and screenshot calls in a Robolectric
 * AppActivity, reading Lua's answers per listener through PickerTest.replies. One-key login fails
 * in this environment, so each fastLogin-style call first answers {"status":"loginFail"} and
 * leaves a page dialog open. page() runs pending main-looper work and returns the newest dialog
 * only while it shows, and click presses a view on that dialog. Assertions rely on each listener's
 * replies accumulating in the order they were sent.
 */
package com.ds.cocos;

import static com.ds.cocos.PickerTest.replies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.ds.voicesprite.R;
import com.mob.MobSDK;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecVerifyLoginTest {
    private AppActivity activity;

    @Before
    public void start() {
        Cocos2dxLuaJavaBridge.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The login page the sign-in service shows, while it is open. */
    private static Dialog page() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returning null for a dismissed dialog lets a test assert that a button or a timer closed
        // the page.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void click(int id) {
        // If no page is showing, page() is null and this throws NullPointerException, so the test
        // fails at the click itself.
        page().findViewById(id).performClick();
    }

    @Test
    public void oneKeyLoginFailsAndThePageOffersTheOtherWays() {
        SecVerifyLogin.initSDK(1);
        SecVerifyLogin.fastLoginReady(2);
        SecVerifyLogin.fastLogin(3);
        assertEquals(List.of("1"), replies(1));
        // Besides answering "1", initSDK grants the SDK's privacy policy; fastLoginReady answers
        // "0", and the failed fastLogin still answers listener 3.
        assertTrue(MobSDK.isPolicyGranted());
        assertEquals(List.of("0"), replies(2));
        assertEquals(List.of("{\"status\":\"loginFail\"}"), replies(3));

        click(R.id.btn2);
        assertEquals("{\"status\":\"otherLogin\"}", replies(3).get(1));
        assertNull(page());
    }

    @Test
    public void thePageClosesItselfASecondAfterAFailure() {
        SecVerifyLogin.fastLogin(3);
        assertNotNull(page());
        // One second of looper time is enough for the page to dismiss itself after the failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(page());
    }

    @Test
    public void thirdPartyLoginWaitsForTheAgreementAndReportsTheClientsFailure() {
        SecVerifyLogin.fastLogin(3);
        click(R.id.qq_login);
        // While the agreement box is unticked, the QQ button only shows a toast and sends Lua
        // nothing, so listener 3 still has just its loginFail.
        assertEquals("请阅读并勾选下方协议", ShadowToast.getTextOfLatestToast());
        assertEquals(1, replies(3).size());

        click(android.R.id.checkbox);
        click(R.id.qq_login);
        click(R.id.wx_login);
        // Once the box is ticked, each third-party button reports an error under its own
        // loginType, because the client cannot authorise here; the WeChat one also shows the toast
        // checked next.
        assertEquals(List.of("{\"status\":\"loginFail\"}", "{\"loginType\":\"qq\",\"status\":\"error\"}",
                "{\"loginType\":\"wx\",\"status\":\"error\"}"), replies(3));
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());

        // The ticked box stays ticked on the next page.
        SecVerifyLogin.fastBindPhoneDialog2(5);
        assertTrue(((android.widget.CheckBox) page().findViewById(android.R.id.checkbox)).isChecked());
        click(R.id.close_icon);
        assertEquals(List.of("{\"status\":\"loginFail\"}", "{\"status\":\"cancelLogin\"}"), replies(5));
    }

    @Test
    public void theBindDialogCanBeLeftOnlyWhenTheGameAllowsIt() {
        SecVerifyLogin.fastBindPhoneDialog(4, false);
        // When cancel is not allowed, time_cut does nothing: listener 4 keeps only its loginFail.
        click(R.id.time_cut);
        assertEquals(List.of("{\"status\":\"loginFail\"}"), replies(4));

        SecVerifyLogin.fastBindPhoneDialog(6, true);
        click(R.id.time_cut);
        assertEquals(List.of("{\"status\":\"loginFail\"}", "{\"status\":\"cancelBind\"}"), replies(6));
        assertNull(page());
    }

    @Test
    public void aShareThatCannotReachItsClientAnswersFailure() {
        // A share URL containing a space and a mini-program share both answer "0" at once, with no
        // idling needed.
        SecVerifyLogin.share(8, "t", "x", "", "http://a.example/x y", "0");
        SecVerifyLogin.shareMiniProgram(9, "gh_1", "pages/pay");
        assertEquals(List.of("0"), replies(8));
        assertEquals(List.of("0"), replies(9));

        SecVerifyLogin.shareH5("t", "x", "", "http://a.example", "2");
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) WebViewCocos.getInstance().getChildAt(0);
        // shareH5 answers the page instead of Lua, through sendH5Message with tid 19121 on the
        // WebView held by WebViewCocos.
        assertEquals("javascript:sendH5Message('{\"data\":\"0\",\"tid\":19121}')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void screenshotsAreBlockedUntilTheGameAllowsThemAgain() {
        SecVerifyLogin.openLuPing(10);
        // openLuPing changes the window flags through the main looper, so the looper must be idled
        // before FLAG_SECURE is visible.
        shadowOf(Looper.getMainLooper()).idle();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        SecVerifyLogin.closeLuPing(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
