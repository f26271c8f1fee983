/*
 * Checks MobileData's static calls inside a Robolectric-started AppActivity. It covers device
 * details and ids answered to Lua listeners, clipboard copy and paste, AES and DES round trips,
 * the keep-screen-on flag, vibration, the update dialog, the emulator check and the Bugly user id.
 * Answers meant for Lua are read from Cocos2dxLuaJavaBridge.calls, which setUp clears after the
 * activity is built. An answer meant for the page is read as the last URL loaded by the web view
 * that WebViewCocos holds.
 */
package com.ds.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.WindowManager;
import android.webkit.WebView;

import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** MobileData's device, clipboard, crypto and screen calls, as Lua and the page make them. */
@RunWith(RobolectricTestRunner.class)
public class MobileDataTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Cleared after setup, so nothing the activity sent while starting counts as a reply.
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    private static String lua(int id) {
        // Runs posted main-thread work first, since some answers reach Lua by way of the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        String value = null;
        // Scans every recorded call and keeps the last match, so a listener answered twice yields
        // its newest value; null means no reply.
        for (Pair<Integer, String> call : Cocos2dxLuaJavaBridge.calls) {
            if (call.first == id) {
                value = call.second;
            }
        }
        return value;
    }

    @Test
    public void theGameReadsTheDeviceFromTheStartedApp() {
        MobileData.getDeviceName(1);
        assertEquals(android.os.Build.MODEL, lua(1));
        MobileData.getSystemCode(2);
        assertEquals(android.os.Build.VERSION.RELEASE, lua(2));
        // No channel is packed in: "unitest", so device ids stay hidden.
        assertEquals("unitest", MobileData.getChannel());
        MobileData.getDyDeviceId(3);
        assertEquals("unitest", lua(3));
        MobileData.getIMEI(4);
        // Under that channel both the IMEI and the Android id come back as empty strings.
        assertEquals("", lua(4));
        MobileData.getAndroidId(5);
        assertEquals("", lua(5));
    }

    @Test
    public void theClipboardIsPastedAsItsText() {
        // An empty clipboard pastes as an empty string, not null.
        assertEquals("", MobileData.PasteContent());
        MobileData.copyContent("copied text");
        assertEquals("copied text", MobileData.PasteContent());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Set straight on the system clipboard, so the page call below is shown to read the
        // clipboard itself rather than the last copyContent.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "other"));
        MobileData.PasteContentH5();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) WebViewCocos.getInstance().getChildAt(0);
        // The text reaches the page as a sendH5Message call whose JSON holds the text under data,
        // along with the tid the page expects.
        assertEquals("javascript:sendH5Message('{\"data\":\"other\",\"tid\":\"19125\"}')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aesAndDesRoundTripAndBadInputGivesEmpty() {
        // Includes non-ASCII characters, so the round trip checks the byte encoding in both
        // directions.
        String aes = MobileData.aesEncrypt("hello 你好");
        assertNotEquals("hello 你好", aes);
        assertEquals("hello 你好", MobileData.aesDecrypt(aes));
        String des = MobileData.desEncrypt("hello 你好");
        assertEquals("hello 你好", MobileData.desDecrypt(des));
        // Input that is not a ciphertext of these keys yields "" from both decrypt calls instead
        // of an exception.
        assertEquals("", MobileData.aesDecrypt("bm90IGEgY2lwaGVy"));
        assertEquals("", MobileData.desDecrypt("bm90IGEgY2lwaGVy"));
    }

    @Test
    public void screenAndVibrationFollowTheGame() {
        // "1" sets and "0" clears FLAG_KEEP_SCREEN_ON; the window change is posted, hence the idle
        // before each check.
        MobileData.changeLife(1, "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        MobileData.changeLife(1, "0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MobileData.vibrate();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A single vibrate call lasts 50 ms.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void theUpdatePromptShowsTheNewsAndAForcedOneCantBeDismissed() {
        // The "|" in the news becomes a line break. Force value "2" gives a dialog that cannot be
        // cancelled, while "1" below leaves it cancelable.
        MobileData.updateApk("", "faster|fixes", "2");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("faster\nfixes", shadowOf(prompt).getMessage().toString());
        assertFalse(shadowOf(prompt).isCancelable());
        MobileData.updateApk("", "more", "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }

    @Test
    public void anEmulatorHasNoDialerOrTheEmulatorsOperator() {
        // With no dialer resolvable for a tel: intent, the check reports an emulator ("1").
        assertEquals("1", MobileData.checkEmulator());
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.DIAL").setData(Uri.parse("tel:13111111111")), dialer);
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A dialer alone is not enough: the operator name "Android" still reads as an emulator,
        // and only another operator gives "0".
        shadowOf(phone).setNetworkOperatorName("Android");
        assertEquals("1", MobileData.checkEmulator());
        shadowOf(phone).setNetworkOperatorName("China Mobile");
        assertEquals("0", MobileData.checkEmulator());
    }

    @Test
    public void aGameErrorIsReportedUnderThePlayersId() {
        // The userId field of the error JSON becomes Bugly's user id.
        MobileData.sendBuglyError("{\"userId\":\"7\",\"message\":\"boom\",\"detail\":\"stack\"}");
        assertEquals("7", CrashReport.getUserId());
    }
}
