/*
 * Static helper used from Cocos Lua code and from the WebView bridge: it reads device, channel and
 * system information, drives clipboard, screen and volume settings, encrypts or decrypts strings,
 * checks for an emulator and reports errors to Bugly. init must be called with the
 * Cocos2dxActivity first, since most members go through the static mContext. Results reach the
 * caller in one of three ways: a plain return value, toCocos (which calls a Lua function by callId
 * on the GL thread), or a JSON string with a fixed tid sent through WebViewCocos.callH5Back.
 */
package com.ds.cocos;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ds.app.App;
import com.ds.utils.AESUtils;
import com.ds.utils.DESUtil;
import com.ds.utils.SystemUtil;
import com.ds.utils.TipHelp;
import com.ds.utils.update.AppUpdateManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.luck.picture.lib.tools.SPUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBoxChatDialog;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class MobileData {

    /**
     * Algorithm, IV, key and charset handed to AESUtils by aesEncrypt and aesDecrypt; if any of
     * them changes, strings encrypted with the old values no longer decrypt here.
     */
    static final String algorithm = "AES/CBC/PKCS5Padding";
    static final String iv = "AES_IV_16_CHARS_";
    static final String key = "AES_KEY_16_CHARS";
    static final String encoding = "UTF-8";
    /**
     * Key handed to DESUtil by desEncrypt and desDecrypt; the same compatibility rule applies.
     */
    public static final String KEY = "DES_KEY_16_CHARS";//DES密钥

    /**
     * Set only by init and never cleared; until init runs, every method that touches it throws
     * NullPointerException.
     */
    private static Cocos2dxActivity mContext;

    /**
     * Room id kept in memory between setRoomId and getRoomId; it is empty until set and is not
     * persisted.
     */
    private static String roomName = "";

    //回到cocos
    private static void toCocos(final int callId, final String content) {
        // Posts to the Cocos GL thread so that the Lua function registered under callId runs on
        // the engine thread, not the caller's; the callback therefore runs after this method
        // returns.
        mContext.runOnGLThread(() -> {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callId, content);
        });
    }

    public MobileData() {
    }

    public static void init(Cocos2dxActivity activity) {
        mContext = activity;
    }

    private static MobileData instance;

    /**
     * Only setAppScreenBrightness, setMediaVolume, getAppScreenBrightness and getMediaVolume are
     * instance methods; the instance is created lazily on first call and holds no state of its
     * own.
     */
    public static MobileData getInstance() {
        if (instance == null) {
            instance = new MobileData();
        }
        return instance;
    }

    public static String getChannel() {
        // An empty channel from SystemUtil is replaced by "unitest", which the getIMEI and
        // getAndroidId checks treat as an ordinary channel.
        String channel = SystemUtil.getChannel(mContext);
        if (channel.equals("")) {
            channel = "unitest";
        }
        return channel;
    }

    public static void getDeviceName(int callId) {
        toCocos(callId, SystemUtil.getSystemModel());
    }
    
    public static String getDeviceCompany(){
        return android.os.Build.MANUFACTURER;
    }
    
    public static void getIMEI(int callId) {
        String channel = getChannel();
        // This is a substring test, not a prefix test: "tt_01" and "xks_1" both receive the IMEI,
        // while "unitest" receives an empty string.
        if (channel.contains("ks_") || channel.contains("tt_") || channel.contains("dy_")) {
            toCocos(callId, SystemUtil.getIMEI());
        } else {
            toCocos(callId, "");
        }
    }

    public static void getSystemCode(int callId) {
        toCocos(callId, SystemUtil.getSystemVersion());
    }

    public static void getNetCompany(int callId) {
        toCocos(callId, SystemUtil.getSubscriptionOperatorType(mContext));
    }

    public static void getAndroidId(int callId) {
        String channel = getChannel();
        if (channel.contains("ks_") || channel.contains("tt_") || channel.contains("dy_")) {
            // Same channel rule as getIMEI; other channels get an empty string instead of the
            // Android ID.
            toCocos(callId, Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        } else {
            toCocos(callId, "");
        }
    }

    public static void getIDFA(int callId) {
        // Answers with SystemUtil.getAndroidId and applies no channel check, unlike getAndroidId
        // above.
        toCocos(callId, SystemUtil.getAndroidId());
    }

    public static void getDyDeviceId(int callId) {
        // Sends the channel name from getChannel, including the "unitest" fallback.
        toCocos(callId, getChannel());
    }

    public static void getOaid(int callId) {
        // Sends whatever App.oaid holds at call time.
        toCocos(callId, App.oaid);
    }

    public static void getSerial(int callId) {
        toCocos(callId, SystemUtil.getSerial());
    }

    public static void getSystemLanguage(int callId) {
        toCocos(callId, SystemUtil.getSystemLanguage());
    }

    /**
     * An empty or null url falls back to a fixed download address, and an empty or null state
     * falls back to "1"; only state "2" forces the update. Each "|" in content becomes a line
     * break, so "Fix|Speed up" shows two lines. url and state are copied to final locals because
     * the lambda needs effectively final values.
     */
    public static void updateApk(String url, String content, String state) {
        if (url == null || url.equals("")) {
            url = "https://downloads.example/download/voice-web.apk";
        }
        if (state == null || state.equals("")) {
            state = "1";
        }
        String finalUrl = url;
        String finalState = state;
        mContext.runOnUiThread(() -> {
            new AppUpdateManager.Builder(mContext)
                    .apkUrl(finalUrl)
                    .updateForce(finalState.equals("2") ? true : false)
                    .updateContent(content.replace("|", "\n"))
                    .build();
        });
    }

    public static void copyContent(String content) {
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
        // Plain-text clip with no label; it replaces whatever the clipboard held.
        ClipData clipData = ClipData.newPlainText(null, content);
        cmb.setPrimaryClip(clipData);
    }

    public static String PasteContent() {
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
        ClipData data = cmb.getPrimaryClip();
        // coerceToText also turns a URI or intent item into text; an absent or empty clip yields
        // "".
        return data == null || data.getItemCount() == 0 ? "" : String.valueOf(data.getItemAt(0).coerceToText(mContext));
    }

    public static void PasteContentH5() {
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
        ClipData data = cmb.getPrimaryClip();

        String resultString = "";
        if ((data != null) && (data.getItemCount() > 0)) {
            ClipData.Item item = data.getItemAt(0);
            if (item != null) {
                // Unlike PasteContent, this reads only getText, so a URI-only item sends "". The
                // reply carries tid "19125" as a string, whereas getLocation sends its tid as a
                // number.
                CharSequence str = item.getText();
                if (str != null) {
                    resultString = str.toString();
                }
            }
        }
        Gson gson = new Gson();
        Map map = new HashMap<>();
        map.put("data", resultString);
        map.put("tid", "19125");

        WebViewCocos.getInstance().callH5Back(gson.toJson(map));
    }

    /**
     * 加密
     */
    public static String aesEncrypt(String content) {
        try {
            // Any exception from AESUtils is printed and turned into "", so callers cannot tell a
            // failed encryption from an empty result.
            return AESUtils.aesEncrypt(content, encoding, algorithm, iv, key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 解密
     */
    public static String aesDecrypt(String encryptStr) {
        try {
            // Same rule here: input that cannot be decrypted returns "" instead of throwing.
            return AESUtils.aesDecrypt(encryptStr, encoding, algorithm, iv, key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * DES 加密
     */
    public static String desEncrypt(String content) {
        try {
            // The DES helpers follow the AES pattern: exceptions are printed and "" is returned.
            return DESUtil.encryptDES(content, KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * DES 解密
     *
     * @return 解密后的字符串
     */
    public static String desDecrypt(String encryptStr) {
        try {
            return DESUtil.decryptDES(encryptStr, KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //界面常亮
    public static void changeLife(int callId, String state) {
        // callId is not used and nothing is sent back. Only the exact string "1" keeps the screen
        // on; any other value turns it off, and a null state throws.
        boolean s = state.equals("1");
        mContext.setKeepScreenOn(s);
    }

    public static void showChatEditDialog(
            final int id,
            final String title,
            final boolean isPrivate,
            final int limit,
            final String content,
            final int ch_ja) {

        // Dialog construction is posted to the UI thread; the six parameters go to
        // Cocos2dxEditBoxChatDialog in the same order.
        mContext.runOnUiThread(() -> {
            Cocos2dxEditBoxChatDialog cocos2dxEditBoxChatDialog = new Cocos2dxEditBoxChatDialog(
                    id, title, isPrivate, limit, content, ch_ja);
            cocos2dxEditBoxChatDialog.show();
        });
    }

    /**
     * Returns "1" for a suspected emulator and "0" otherwise, after three checks in order that
     * stop at the first hit: no app resolves a dial intent, /proc/cpuinfo mentions intel or amd,
     * or the network operator is named "android". The tel: number only builds the intent; nothing
     * is dialed.
     */
    public static String checkEmulator() {
        boolean canTelephone = false;
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:" + "13111111111"));
        intent.setAction("android.intent.action.DIAL");

        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            canTelephone = true;
        }
        // 如果没安装拨号的app,则直接返回1
        if (!canTelephone) {
            Log.i("emulator", "canNotResolveIntent");
            return "1";
        }
        Log.i("emulator", "canResolveIntent");
        String cpuInfo = readCpuInfo();
        // cpuInfo is already lower case; when reading failed it is "", and control passes to the
        // operator check.
        if ((cpuInfo.contains("intel") || cpuInfo.contains("amd"))) {
            return "1";
        }
        if (isEmulatorService()) {
            Log.i("emulator", "TELEPHONY_SERVICE--android");
            return "1";
        }
        return "0";
    }

    /**
     * 获取Cpu信息
     */
    public static String readCpuInfo() {
        // Runs cat on /proc/cpuinfo, joins the lines without separators and lower-cases the
        // result; an IOException leaves the empty result.
        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};

            // create ProcessBuilder with specified commands
            ProcessBuilder cmd = new ProcessBuilder(args);

            // start the process to perform the specified commands
            Process process = cmd.start();

            // Obtain the input stream from the process
            // and collect its lines in a StringBuffer
            StringBuffer sb = new StringBuffer();
            BufferedReader bfReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            try {
                String str;
                while ((str = bfReader.readLine()) != null) {
                    sb.append(str);
                }
            } finally {
                // The finally block closes the reader and the error stream and destroys the
                // process even when readLine throws, so no child process is left running.
                bfReader.close();
                process.getErrorStream().close();
                process.destroy();
            }
            return sb.toString().toLowerCase();
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * 检测Phone设备的网络运营商是否为Android
     */
    public static boolean isEmulatorService() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Compares the network operator name, lower-cased, with "android"; any other name returns
        // false.
        String simOperatorName = telephonyManager.getNetworkOperatorName().toLowerCase();
        return simOperatorName.equals("android");
    }

    public static void vibrate() {
        // Vibrates through TipHelp with the fixed value 50.
        TipHelp.Vibrate(mContext, 50);
    }

    public static void sendBuglyError(String message) {
        // Lenient Gson parses the JSON into a Map, and numbers become Double, so a userId of 12
        // posts the user id "12.0". A missing key posts the text "null". The fixed value 8 and an
        // empty extra map are passed to CrashReport.postException.
        Gson gson = new GsonBuilder().setLenient().create();
        Map map = gson.fromJson(message, Map.class);
        CrashReport.setUserId(map.get("userId") + "");
        CrashReport.postException(8, "Cocos Exception", map.get("message") + "", map.get("detail") + "", new HashMap<>());
    }

    public static void setRoomId(String id) {
        roomName = id;
    }

    public static String getRoomId() {
        return roomName;
    }


    public static int getSoftKeyBoardHeight() {
        // A stored -1 becomes 0; any other stored value is read again and returned unchanged.
        int height = SPUtils.getInstance().getInt("softKeyboardHeight");
        if (height == -1) {
            height = 0;
        } else {
            height = SPUtils.getInstance().getInt("softKeyboardHeight");
        }
        return height;
    }

    public static void getSoftKeyBoardHeightH5() {
        // Same lookup as getSoftKeyBoardHeight, but the height is sent as data with tid 19122 (a
        // number) through callH5Back.
        int height = SPUtils.getInstance().getInt("softKeyboardHeight");
        if (height == -1) {
            height = 0;
        } else {
            height = SPUtils.getInstance().getInt("softKeyboardHeight");
        }
        Map map = new HashMap<>();
        map.put("data", height);
        map.put("tid", 19122);
        Gson gson = new Gson();
        WebViewCocos.getInstance().callH5Back(gson.toJson(map));
    }


    /**
     * 设置本页亮度
     */
    public void setAppScreenBrightness(int bright) {
        Window localWindow = mContext.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        float f = bright;
        // bright is on a 0 to 255 scale: 255 gives 1.0 and 128 gives about 0.502, the window's
        // brightness fraction.
        localLayoutParams.screenBrightness = f / 255.0f;
        localWindow.setAttributes(localLayoutParams);
    }

    /**
     * 设置媒体音量
     */
    public void setMediaVolume(int percent) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(mContext.AUDIO_SERVICE);
        // Integer arithmetic rounds down: with a maximum of 15 and percent 50, 15*50/100 = 7. The
        // flags play a sound and show the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * percent) / 100, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 获取本页亮度
     */
    public void getAppScreenBrightness() {
        WindowManager.LayoutParams attributes = mContext.getWindow().getAttributes();
        float f = attributes.screenBrightness;
        // A negative screenBrightness means the window has no override, so the system setting
        // (default 255 when absent) is used as a 0 to 1 fraction.
        if (f < 0) {
            f = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255.0f;
        }
        Map map = new HashMap<>();
        // Reported on the 0 to 255 scale that the setter takes: an override of 0.5 reports 127.5.
        // tid is the string "19123".
        map.put("value", f * 255.0f);
        map.put("tid", "19123");
        Gson gson = new Gson();
        WebViewCocos.getInstance().callH5Back(gson.toJson(map));
    }

    /**
     * 获取本页媒体音量
     */
    public void getMediaVolume() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(mContext.AUDIO_SERVICE);
        int streamMaxVolume = audioManager.getStreamMaxVolume(audioManager.STREAM_MUSIC);
        int streamVolume = audioManager.getStreamVolume(audioManager.STREAM_MUSIC);

        Map map = new HashMap<>();
        // The percentage is an integer rounded down: volume 7 of 15 gives 700/15 = 46.
        map.put("value", ((streamVolume * 100) / streamMaxVolume));
        map.put("tid", "19124");
        Gson gson = new Gson();
        WebViewCocos.getInstance().callH5Back(gson.toJson(map));

    }

    public static float getDensity(){
        // Reads density through Cocos2dxActivity.getContext rather than mContext.
        return Cocos2dxActivity.getContext().getResources().getDisplayMetrics().density;
    }
}
