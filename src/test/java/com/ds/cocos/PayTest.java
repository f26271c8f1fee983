/*
 * Runs Alipay and WeChat payments started two ways: from Lua, through Pay's static methods with a
 * listener id, and from the page's "cocos" JavaScript interface. It then checks the answer each
 * side gets. Lua answers are read from Cocos2dxLuaJavaBridge.calls, and page answers from the last
 * payCallBack URL loaded into the shared web view. Both helpers poll with short real sleeps,
 * because the answers arrive from work off the test thread. ShadowWXApi records each WeChat
 * request and sets the error code handed back; it is reset before each test, along with the
 * recorded Lua calls.
 */
package com.ds.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.List;

import payments.ShadowWXApi;

/**
 * Payments from the game and its page: Alipay through the real SDK (no Alipay here, so unpaid),
 * WeChat through the OpenSDK to the WeChat stand-in, whose answer comes back to WXPayEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the page's web view is a process-wide singleton, made by the first AppActivity.
@Config(instrumentedPackages = "com.ds.bean")
public class PayTest {
    /**
     * A WeChat order as Pay.wxP receives it; each field is checked against the PayReq built from
     * it.
     */
    private static final String ORDER = "{\"appid\":\"wx01\",\"mch_id\":\"m1\",\"prepay_id\":\"wx_prepay_1\","
            + "\"nonce_str\":\"n1\",\"timestamp\":1700000000,\"app_sign\":\"s1\"}";
    private WebView page;

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Read after setup, because the web view is made by the first AppActivity.
        page = (WebView) WebViewCocos.getInstance().getChildAt(0);
        Cocos2dxLuaJavaBridge.calls.clear();
        ShadowWXApi.reset();
    }

    @Test
    public void alipayWithoutAlipayAnswersUnpaid() throws Exception {
        // With no Alipay present the payment ends unpaid, and listener 5 gets "0".
        Pay.zhiP(5, "app_id=2021&biz_content={\"out_trade_no\":\"42\"}");
        assertEquals("0", awaitLua(5));
        // The same payment started from the page answers through payCallBack, with paytype aliPay
        // and result "0".
        cocos().zhiP("app_id=2021&biz_content={\"out_trade_no\":\"43\"}");
        JSONObject result = awaitPayCallBack();
        assertEquals("aliPay", result.getString("paytype"));
        assertEquals("0", result.getString("result"));
    }

    @Test
    public void wechatPayGoesOutAsAPayReqAndItsResultComesBackToGameAndPage() throws Exception {
        // Even a payment started from Lua is reported to the page, with paytype awxPay, as well as
        // to listener 6.
        Pay.wxP(6, ORDER);
        JSONObject unpaid = awaitPayCallBack();
        assertEquals("awxPay", unpaid.getString("paytype"));
        assertEquals("0", unpaid.getString("result"));
        assertEquals("0", awaitLua(6));
        PayReq req = (PayReq) ShadowWXApi.requests.get(0);
        assertEquals("wx01", req.appId);
        assertEquals("m1", req.partnerId);
        assertEquals("wx_prepay_1", req.prepayId);
        // packageValue is fixed, and the JSON's numeric timestamp is sent as a string.
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("n1", req.nonceStr);
        assertEquals("1700000000", req.timeStamp);
        assertEquals("s1", req.sign);

        // Paid (test-only), from the page: the page hears "1", and so does the game's stored listener.
        ShadowWXApi.errCode = 0;
        // A second prepay id makes a distinct order. With errCode 0, both the page and listener 6
        // (still stored from the earlier Lua call) hear "1".
        cocos().wxP(ORDER.replace("wx_prepay_1", "wx_prepay_2"));
        assertEquals("1", awaitPayCallBack().getString("result"));
        assertEquals("1", awaitLua(6));
    }

    @Test
    public void miniProgramReportsOnlyAFailure() throws Exception {
        // wxMiniPay is private, so it is reached by reflection with its exact parameter types.
        Method miniPay = Pay.class.getDeclaredMethod("wxMiniPay", int.class, String.class, String.class);
        miniPay.setAccessible(true);
        miniPay.invoke(null, 7, "gh_mini", "pages/pay?order=44");
        // With the error code left by reset, the mini program counts as failed: the page and
        // listener 7 both get "0".
        assertEquals("0", awaitPayCallBack().getString("result"));
        assertEquals("0", awaitLua(7));
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) ShadowWXApi.requests.get(0);
        assertEquals("gh_mini", req.userName);
        assertEquals("pages/pay?order=44", req.path);
        assertEquals(WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE, req.miniprogramType);

        // The mini program came back without an error: nothing is reported.
        ShadowWXApi.errCode = 0;
        // Blanks the page so that any later payCallBack would show up as a new URL.
        page.loadUrl("about:blank");
        miniPay.invoke(null, 8, "gh_mini", "pages/pay?order=45");
        // Twenty idle rounds, about 200 ms of real sleep, give a report time to arrive before the
        // test checks that none came.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        // Two recorded requests show the second launch went out even though no answer followed it.
        assertEquals(2, ShadowWXApi.requests.size());
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
        assertNull(lua(8));
    }

    private JSONObject awaitPayCallBack() throws Exception {
        String prefix = "javascript:payCallBack('";
        // Polls up to 1000 rounds of 10 ms sleep, about ten seconds, before failing.
        for (int i = 0; i < 1000; i++) {
            String url = shadowOf(page).getLastLoadedUrl();
            if (url != null && url.startsWith(prefix)) {
                // Blanked at once so the next wait does not match this same callback again.
                page.loadUrl("about:blank");
                // Strips the prefix and the closing "')" to leave just the JSON argument.
                return new JSONObject(url.substring(prefix.length(), url.length() - 2));
            }
            idle();
        }
        throw new AssertionError("no payCallBack for the page");
    }

    private String awaitLua(int id) throws Exception {
        for (int i = 0; i < 1000; i++) {
            String reply = lua(id);
            if (reply != null) {
                // Clears every recorded call after a match, so a later wait on the same id sees
                // only a newer reply.
                Cocos2dxLuaJavaBridge.calls.clear();
                return reply;
            }
            idle();
        }
        throw new AssertionError("no reply to Lua function " + id);
    }

    private static String lua(int id) {
        List<Pair<Integer, String>> calls = Cocos2dxLuaJavaBridge.calls;
        // Iterates under the list's lock, so a reply added meanwhile from another thread cannot
        // disturb the loop.
        synchronized (calls) {
            for (Pair<Integer, String> call : calls) {
                // Returns the first match, so the clearing in awaitLua is what lets a second
                // answer to the same id be seen.
                if (call.first == id) {
                    return call.second;
                }
            }
        }
        return null;
    }

    /** The page's "cocos" interface, as the page calls it. */
    private JsToAndroidInterface cocos() {
        // Takes the object registered on the web view under the name "cocos", so calls go in
        // exactly as the page's script would make them.
        return (JsToAndroidInterface) shadowOf(page).getJavascriptInterface("cocos");
    }

    private static void idle() throws InterruptedException {
        // Sleeps in real time so background work can finish, then runs whatever it posted to the
        // main looper.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
