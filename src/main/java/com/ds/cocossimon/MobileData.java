/*
 * A static Cocos2dxActivity reference, set by init, lets these helpers read device and system
 * data, use the clipboard, encrypt and decrypt strings and adjust brightness and volume. Replies
 * take two routes: toCocos passes a string to a Lua callback on the GL thread, while the H5-facing
 * methods build a JSON map carrying a tid and hand it to WebViewCocos.callH5Back. init must run
 * before any method that uses mContext, or that method throws NullPointerException.
 * setAppScreenBrightness, setMediaVolume, getAppScreenBrightness and getMediaVolume are instance
 * methods reached through getInstance; the rest are static.
 */
package com.ds.cocossimon;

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
     * Created lazily on the first getInstance call; it holds no state of its own, since its
     * instance methods read the static mContext.
     */
    private static MobileData instance = null;

    private static Cocos2dxActivity mContext;
    /**
     * Key handed to DESUtil by desEncrypt and desDecrypt.
     */
    public static final String KEY = "YOUR_DES_KEY_16B";   //DES秘钥

    public static MobileData getInstance(){
        if(instance == null){
            instance = new MobileData();
        }
        return instance;
    }


    public static void init(Cocos2dxActivity c2d) {
        mContext = c2d;
    }


    /**
     * The Lua call is queued with runOnGLThread because the Lua side runs on the Cocos GL thread;
     * nParam is the Lua function id that receives the string.
     */
    private static void toCocos(int nParam, String method) {
        mContext.runOnGLThread(()->{
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nParam, method);
        });
    }
    /**
     * 获取渠道
     */
    public static String getChannel() {
        String channel = SystemUtil.getChannel(mContext);
        // An empty channel is reported as "unitest", so callers never see "".
        if (channel.equals(""))
            channel = "unitest";
        return channel;
    }

    /**
     * 获取运营商
     */
    public static void getNetCompany(int nParam) {
        // The get methods that take nParam answer asynchronously through toCocos instead of
        // returning a value.
        String netCompany = SystemUtil.getSubscriptionOperatorType(mContext);
        toCocos(nParam, netCompany);
    }

    /**
     * 获取系统语言
     */
    public static void getSystemLanguage(int nParam) {
        toCocos(nParam, SystemUtil.getSystemLanguage());
    }

    /**
     * 获取系统版本
     */
    public static void getSystemCode(int nParam) {
        toCocos(nParam, SystemUtil.getSystemVersion());
    }

    /**
     * 获取设备型号
     */
    public static void getDeviceName(int nParam) {
        toCocos(nParam, SystemUtil.getSystemModel());
    }

    /**
     * 获取设备厂商
     */
    public static String getDeviceCompany() {
        return Build.MANUFACTURER;
    }

    /**
     * Sends the channel string from getChannel to the Lua callback.
     */
    public static void getDyDeviceId(int nParam) {
        toCocos(nParam, getChannel());
    }

    /**
     * Sends SystemUtil.getAndroidId with no channel check, unlike getAndroidId below.
     */
    public static void getIDFA(int nParam) { toCocos(nParam, SystemUtil.getAndroidId()); }

    public static void getSerial(int nParam) {toCocos(nParam, SystemUtil.getSerial());}
    /**
     * 获取oaid
     */
    public static void getOaid(int nParam) {
        toCocos(nParam, App.oaid);
    }

    /**
     * 获取IMEI
     */
    public static void getIMEI(int nParam) {
        String channel = getChannel();
        // Only channels containing ks_, tt_ or dy_ receive the IMEI; for example "tt_01" gets it,
        // while "unitest" or any other channel gets "".
        if (channel.contains("ks_") || channel.contains("tt_") || channel.contains("dy_"))
            toCocos(nParam, SystemUtil.getIMEI());
        else
            toCocos(nParam, "");

    }

    /**
     * 获取AndroidId
     */
    public static void getAndroidId(int nParam) {
        String channel = getChannel();
        // Same channel rule as getIMEI: matching channels get the ANDROID_ID setting, others get
        // "".
        if (channel.contains("ks_") || channel.contains("tt_") || channel.contains("dy_"))
            toCocos(nParam, Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        else
            toCocos(nParam, "");
    }

    /**
     * 安装APK
     */
    public static void updateApk(String url, String content, String force) {
        String apkUrl = "";
        // A null or empty url falls back to the built-in APK address.
        if (url == null || url.equals("")) {
            apkUrl = "https://cdn-public.example/download/voice-web.apk";
        } else {
            apkUrl = url;
        }

        String updateForce = "";
        // A null or empty force defaults to "1"; only "2" makes the update forced below, so the
        // default is a non-forced update.
        if (force == null || force.equals("")) {
            updateForce = "1";
        } else {
            updateForce = force;
        }
        // Copies into effectively final locals so the lambda can capture them.
        String finalUpdateForce = updateForce;
        String finalUrl = apkUrl;
        mContext.runOnUiThread(() -> {
            // Built on the UI thread; every "|" in content becomes a line break, so "fixes|speed"
            // shows as two lines.
            new AppUpdateManager.Builder(mContext)
                    .apkUrl(finalUrl)
                    .updateForce(finalUpdateForce.equals("2")?true:false)
                    .updateContent(content.replace("|", "\n"))
                    .build();
        });
    }


    /**
     * 屏幕常亮
     */
    public static void changeLife(int nParam, String flg) {
        boolean isOn;
        // Only "1" turns keep-screen-on on; any other value turns it off.
        if (flg.equals("1")) {
            isOn = true;
        } else {
            isOn = false;
        }
        mContext.setKeepScreenOn(isOn);
    }

    /**
     * 复制到剪切板
     */
    public static void copyContent(String data) {
        ClipboardManager mClipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets a null label and holds the text as plain text.
        ClipData mClipData = ClipData.newPlainText(null, data);
        mClipboardManager.setPrimaryClip(mClipData);
    }

    /**
     * 从剪切板复制
     */
    public static String PasteContent() {
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(
                Context.CLIPBOARD_SERVICE);
        // Returns "" when the clipboard is empty or its first item has no text, for example an
        // image-only clip.
        ClipData clip = cm.getPrimaryClip();
        String res = "";
        if (clip != null && clip.getItemCount() > 0) {
            CharSequence cs = clip.getItemAt(0).getText();
            if (cs != null) {
                res = cs.toString();
            }
        }
        return res;
    }

    /**
     * Reads the first clip item like PasteContent, but sends the text to the page with tid "19125"
     * as a string, so the JSON carries it quoted.
     */
    public static void PasteContentH5(){
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        String tip = "";
        if (clip != null && clip.getItemCount() > 0) {
            ClipData.Item item = clip.getItemAt(0); // 取第一条数据

            if (item != null) {
                CharSequence cs = item.getText();
                if (cs != null) {
                    tip = cs.toString();
                }
            }
        }
        Gson gson = new Gson();
        Map data = new HashMap();
        data.put("data",tip);
        data.put("tid","19125");
        WebViewCocos.getInstance().callH5Back(gson.toJson(data));
    }

    /**
     * AES加密
     */
    public static String aesEncrypt(String content) {
        // Any exception yields "", so callers cannot tell a failure from an empty result; the same
        // holds for the other three crypto helpers.
        String result;
        try {
            String aesEncrypt = AESUtils.aesEncrypt(content, encoding, algorithm, key, iv);
            result = aesEncrypt;
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }


    /**
     * AES解密
     */
    public static String aesDecrypt(String content) {
        String result;
        try {
            String aesDecrypt = AESUtils.aesDecrypt(content, encoding, algorithm, key, iv);
            result = aesDecrypt;
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * These are compile-time constants, so declaring them after the methods that use them has no
     * effect on their values.
     */
    static final String algorithm = "AES/CBC/PKCS5Padding";
    static final String encoding = "UTF-8";
    static final String key = "YOUR_AES_KEY_16B";
    static final String iv = "YOUR_AES_IV_16BY";

    /**
     * DES加密
     */
    public static String desEncrypt(String content) {
        // Uses DESUtil with KEY; the local name aesEncrypt is reused from the AES helper.
        String result;
        try {
            String aesEncrypt = DESUtil.encryptDES(content, KEY);
            result = aesEncrypt;
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }


    /**
     * DES解密
     */
    public static String desDecrypt(String content) {
        String result;
        try {
            String aesDecrypt = DESUtil.decryptDES(content, KEY);
            result = aesDecrypt;
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }


    public static void showChatEditDialog(final int nParam,final String emptyTip, final boolean isMultiline, final int maxLength, final String initTip, final int inputMode) {
        // The dialog is created and shown on the UI thread; nParam is passed into the dialog
        // unchanged.
        mContext.runOnUiThread(() -> {
            new Cocos2dxEditBoxChatDialog(nParam,emptyTip, isMultiline, maxLength, initTip, inputMode).show();
        });
    }

    /**
     * Returns "1" when no app can handle a dial intent, when the lowercased CPU info contains
     * intel or amd, or when the network operator name is "android"; otherwise "0". The tel URI
     * only serves to build an intent that can be resolved.
     */
    public static String checkEmulator() {
        Intent localIntent = new Intent();
        localIntent.setData(Uri.parse("tel:" + "13111111111"));//随意写一个
        localIntent.setAction(Intent.ACTION_DIAL);
        boolean canResolveIntent = localIntent.resolveActivity(mContext.getPackageManager()) != null;
        if (canResolveIntent) {
            Log.i("emulator", "canResolveIntent");
            String cpu_info = readCpuInfo();
            // readCpuInfo returns lowercased text, so these lowercase checks also match "Intel" or
            // "AMD"; if reading failed it returns "" and the operator check decides.
            if (cpu_info.contains("intel") || cpu_info.contains("amd")) {
                return "1";
            } else if (isEmulatorService()) {
                Log.i("emulator", "TELEPHONY_SERVICE--android");
                return "1";
            } else {
                return "0";
            }
        } else {
            Log.i("emulator", "canNotResolveIntent");
            return "1";
        }

    }

    /**
     * Runs cat on /proc/cpuinfo, joins the lines without separators and lowercases the result; the
     * finally block closes the reader and error stream and destroys the process even when reading
     * fails, and an IOException leaves "" as the result.
     */
    public static String readCpuInfo() {
        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            try {
                while ((readLine = responseReader.readLine()) != null) {
                    sb.append(readLine);
                }
            } finally {
                responseReader.close();
                process.getErrorStream().close();
                process.destroy();
            }
            result = sb.toString().toLowerCase();
        } catch (IOException e) {
        }
        return result;
    }

    public static boolean isEmulatorService() {
        final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Compared after lowercasing, so "Android" also counts.
        String opera = tm.getNetworkOperatorName().toLowerCase();
        if (opera.equals("android")) {
            return true;
        } else {
            return false;
        }
    }


    public static void vibrate() {
        TipHelp.Vibrate(mContext, 50);
    }

    /**
     * The JSON is parsed leniently into a Map; a missing key becomes the string "null", and Gson
     * reads numbers as doubles, so {"userId":5} gives the user id "5.0".
     */
    public static void sendBuglyError(String data) {
        Gson gson = new GsonBuilder().setLenient().create();
        final Map tmpMap = gson.fromJson(data, Map.class);
        CrashReport.setUserId("" + tmpMap.get("userId"));
        CrashReport.postException(8, "Cocos Exception", "" + tmpMap.get("message"),
                "" + tmpMap.get("detail"), new HashMap());
    }

    /**
     * Plain static storage behind setRoomId and getRoomId; it starts as "" and is not persisted.
     */
    private static String roomName = "";

    public static void setRoomId(String data) {
        roomName = data;
    }

    public static String getRoomId() {
        return roomName;
    }

    /**
     * 获取键盘高度
     */
    public static int getSoftKeyBoardHeight() {
        // A stored -1 is reported as 0; otherwise the saved softKeyboardHeight value is returned.
        return SPUtils.getInstance().getInt("softKeyboardHeight") == -1 ? 0 : SPUtils.getInstance().getInt("softKeyboardHeight");
    }

    /**
     * 获取键盘高度
     */
    public static void getSoftKeyBoardHeightH5() {
        // Applies the same -1 to 0 rule, then sends the height to the page with tid 19122 as a
        // number.
        int result = SPUtils.getInstance().getInt("softKeyboardHeight") == -1 ? 0 : SPUtils.getInstance().getInt("softKeyboardHeight");
        Map data = new HashMap();
        data.put("data",result);
        data.put("tid",19122);
        Gson gson = new Gson();
        WebViewCocos.getInstance().callH5Back(gson.toJson(data));
    }


    /**
     * 设置屏幕亮度
     * @param progress 亮度值
     */
    public void setAppScreenBrightness(int progress) {
        Window mWindow = mContext.getWindow();
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        // Window brightness is a 0 to 1 fraction, so 255 maps to 1.0 and 128 to about 0.502; the
        // value is not clamped here.
        float f = progress / 255.0f;
        mLayoutParams.screenBrightness = f;
        mWindow.setAttributes(mLayoutParams);
    }

    /**
     * 设置媒体音量
     * @param progress 音量值
     */
    public void setMediaVolume(int progress) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
        // Multiplying before dividing keeps integer precision: with a maximum of 15 and progress
        // 50, 750 / 100 gives level 7; FLAG_PLAY_SOUND plays a feedback sound.
        int currentVolume = max*progress/100;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * 获取屏幕亮度
     */
    public void getAppScreenBrightness() {
        WindowManager.LayoutParams mLayoutParams = mContext.getWindow().getAttributes();
        Map data = new HashMap();
        // A window with no brightness override reports -1, which becomes -255 here, so any
        // negative result falls back to the system setting on its 0 to 255 scale; if that setting
        // is missing, the negative value is sent. A window value of 0.5 is sent as 127.5.
        float f = mLayoutParams.screenBrightness*255.0f;
        if (f < 0) {
            try {
                f = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        data.put("value",f);
        data.put("tid","19123");
        Gson gson = new Gson();
        WebViewCocos.getInstance().callH5Back(gson.toJson(data));
    }

    /**
     * 获取媒体音量
     */
    public void getMediaVolume() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
        int current = audioManager.getStreamVolume (AudioManager.STREAM_MUSIC); // 获取当前值

        Map data = new HashMap();
        // The reverse of setMediaVolume, with truncation: level 7 of 15 gives 700 / 15 = 46, so
        // setting 50 reads back as 46.
        int push = current*100/max;
        data.put("value",push);
        data.put("tid","19124");
        Gson gson = new Gson();
        WebViewCocos.getInstance().callH5Back(gson.toJson(data));
    }

    public static float getDensity() {
        // Reads the density through Cocos2dxActivity.getContext() rather than mContext.
        Context context = Cocos2dxActivity.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        return density;
    }


}
