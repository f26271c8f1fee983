/*
 * Static bridge of device queries and actions for script code: device IDs, app version, model and
 * OS, vibration, launching other apps, last-known location, sound effects, and battery and network
 * values relayed to script callbacks. init must be called with the activity first, because the
 * other methods use the context and system services it stores. getUUID keeps one UUID in both the
 * preference store and a file in external storage and brings the two back in line. Battery and
 * network values arrive through the update methods and go to the single registered Lua listener
 * for each.
 */
package org.cocos2dx.xn;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ds.cocos.RtcEngineUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class XnDevice {
    private static final String TAG = "XnDevice";

  	private static Activity mContext;
  	private static TelephonyManager mTelephonyManager;
  	private static String mCustomDirectory;
  	private static final String mUUIDFileName = ".uuid";
  	private static final String mUUIDKey = "__uuid__";

    public static void init(Activity context) {
        XnUtils.init(context);
        mContext = context;
    	mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

    	mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    	mCustomDirectory = XnUtils.getCustomDirectory();
    }

    /**
     * Prefers the telephony device ID. A missing or empty value falls back to ANDROID_ID, and a
     * null result becomes "".
     */
    public static String getUDID() {
    	String udid = null;
    	try {
    		udid = (null != mTelephonyManager) ? mTelephonyManager.getDeviceId() : null;
    	} catch (SecurityException e) {
    		// Without READ_PHONE_STATE, and for every app on Android 10 and later, there is no
    		// device ID to read: ANDROID_ID is used.
    		Log.w(TAG, e.toString());
    	}
    	if ((null == udid || udid.equals(""))&&(null == udid || udid.equals("")))
        	udid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return (null != udid)? udid : "";
    }

    /**
     * The preference value wins: if it is set and the file is missing or different, the file is
     * rewritten from it. If the preference is empty, the file's value is adopted, or else a new
     * random UUID is written to the file, and the result is then stored as the preference. So
     * whichever copy survives restores the other.
     */
    public static  String getUUID() {
    	String uuid = Cocos2dxHelper.getStringForKey(mUUIDKey, "");
    	String fileData = readFile(mUUIDFileName);
    	if (uuid.equals("")) {
    		// generate uuid
    		if (null != fileData && !fileData.equals("")) {
    			uuid = fileData;
    		} else {
    			uuid = UUID.randomUUID().toString();
                // write file
                writeFile(mUUIDFileName, uuid.getBytes());
    		}
            Cocos2dxHelper.setStringForKey(mUUIDKey, uuid);

    	} else if (null == fileData || !fileData.equals(uuid)) {
    		writeFile(mUUIDFileName, uuid.getBytes());
    	}
    	return uuid;
    }

    // helper(file)
    private static String readFile(String fileName) {
    	// Returns null when the custom directory or the storage path is unknown or
    	// XnUtils.readFile gives null, and getUUID treats that like a missing file.
    	if (null == mCustomDirectory) return null;
	    String path = XnUtils.getExternalStorageDirectory();
	    if (null == path) return null;
	    path += File.separator + mCustomDirectory;
        byte[] content = XnUtils.readFile(path + File.separator + fileName);
        return (null != content) ? (new String(content)) : null;
    }

    /**
     * Writes to <external storage>/<custom directory>/<fileName>, and returns false when the data,
     * the directory or the storage path is null. getUUID ignores the result.
     */
    private static boolean writeFile(String fileName, byte[] data) {
    	if (null == data || null == mCustomDirectory) return false;
	    String path = XnUtils.getExternalStorageDirectory();
	    if (null == path) return false;
    	return XnUtils.writeFile(path + File.separator + mCustomDirectory, fileName, data);
    }

    /**
     * Empty string when the package is not found or has no versionName.
     */
    public static String getAppVersion() {
    	try {
	    	PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
	    	String version = (null != pinfo)? pinfo.versionName : null;
    		return (null != version) ? version : "";
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.toString());
		}
    	return "";
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getSDKVersion() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns false only when the device reports no vibrator (checked from API 11).
     */
    public static boolean startVibrate(long timeMilliseconds) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // API Level: 11
        if (android.os.Build.VERSION.SDK_INT >= 11 && !vibrator.hasVibrator()) {
            return false;
        }
        vibrator.vibrate(timeMilliseconds);
        return true;
    }

    public static void cancelVibrate() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }


    // launcher
    public static final String SOURCE_APPLICATION_KEY = "__SourceApplication__";
    public static final String PARAMETERS_KEY = "__Parameters__";
    /**
     * url is a package name, and the app counts as installed when PackageManager finds package
     * info for it.
     */
    public static boolean isApplicationInstalled(String url) {
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(url, 0);
            if(pi != null)
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * Scans every launcher activity and keeps the last one whose package equals url. The caller's
     * package name and params go in as extras under the two keys above. Returns false when nothing
     * matches or when the start throws ActivityNotFoundException.
     */
    public static boolean launchApplication(String url, String params) {
        String startActivityName = null;
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
        for (ResolveInfo ri : apps) {
            if (ri.activityInfo.applicationInfo.packageName.equals(url)) {
                startActivityName = ri.activityInfo.name;
            }
        }

        if (null != startActivityName) {
            ComponentName cn = new ComponentName(url, startActivityName);
            Intent intent = new Intent();
            intent.setComponent(cn);
            String sourceApplication = mContext.getPackageName();
            intent.putExtra(SOURCE_APPLICATION_KEY, sourceApplication);
            intent.putExtra(PARAMETERS_KEY, params);
            try {
                mContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * owner selects the sound wrapper through Cocos2dxHelper.GetSoundWrapper. The effect plays
     * once at pitch 1.0, with a centered pan and full gain.
     */
    public static void XnPlayEffect(final String path, final int owner) {
        org.cocos2dx.lib.Cocos2dxSoundWrapper sound = Cocos2dxHelper.GetSoundWrapper(owner);
        sound.playEffect(path, false, 1.0f, 0.0f, 1.0f);
    }

    public static boolean sendWeChatRequest(String content) {
        return false;
    }

    public static void executePickerStart() {
    }

    /**
     * mLocation keeps the newest fix seen across calls, so a later call without permission still
     * reports the last stored coordinates.
     */
    private static  LocationManager mLocationManager;
    private static Location mLocation;
    private static boolean mHasLocationJurisdiction;

    public static String getLocation() {
    	// Gives latitude and longitude when a location is held, otherwise only the "jurisdiction"
    	// flag (whether the app may read the location). Returns "" if building the JSON fails.
    	mHasLocationJurisdiction = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    			|| ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    	if (mHasLocationJurisdiction) {
    		// The newest last-known fix of the enabled providers.
    		for (String provider : mLocationManager.getProviders(true)) {
    			Location last = mLocationManager.getLastKnownLocation(provider);
    			if (null != last && (null == mLocation || last.getTime() > mLocation.getTime())) {
    				mLocation = last;
    			}
    		}
    	}
    	JSONObject obj = new JSONObject();
    	try {
	    	if (null != mLocation) {
	    		obj.put("latitude", mLocation.getLatitude());
	    		obj.put("longitude", mLocation.getLongitude());
	    	} else {
		    	obj.put("jurisdiction", mHasLocationJurisdiction);
	    	}
    		return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return "";
    }

    public static boolean getLocationIsOk(String level) {
    	return false;
    }

    public static void startAliPay(String storeId, String outTradeNo, String subject, String totalFee, String notifyUrl) {
    }

    public static void startWeiXinPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
    }

    /**
     * Only mutes the local audio stream of the RtcEngineUtils singleton.
     */
    public static void closeAgora() {
        RtcEngineUtils.getInstance().muteLocalAudioStream(true);
    }

    /**
     * A listener value is a Lua function handle, and -1 means none is registered. mBattert and
     * mNetworkType stay -1 until their first update.
     */
    private static int batteryListener = -1;
    private static int mBattert = -1;
    private static int mNetworkType = -1;
    private static int networkListener = -1;

    // battery
    public static void getBattery(int listener) {
    	// Registering releases the previously held Lua function, so only one callback exists at a
    	// time. A known value is delivered at once as a string (80 becomes "80"), and later values
    	// are pushed by updateBattert.
    	if (batteryListener != -1) {
    		Cocos2dxLuaJavaBridge.releaseLuaFunction(batteryListener);
    	}
    	batteryListener = listener;
    	if (mBattert != -1) {
    		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, "" + mBattert);
    	}
    }

    /**
     * The value is stored even with no listener, so a later getBattery reports it immediately.
     */
    public static void updateBattert(int battery) {
    	mBattert = battery;
    	if (batteryListener != -1)
    		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(batteryListener, "" + mBattert);
    }

    /**
     * Follows the same pattern as getBattery, for the network type.
     */
    public static void getNetworkType(int listener) {
    	if (networkListener != -1) {
    		Cocos2dxLuaJavaBridge.releaseLuaFunction(networkListener);
    	}
    	networkListener = listener;
    	if (mNetworkType != -1) {
    		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, "" + mNetworkType);
    	}
    }

    /**
     * The type is stored even with no listener and is pushed to the registered one as a number
     * string.
     */
    public static void updateWifi(int type) {
    	mNetworkType = type;
    	if (networkListener != -1)
    		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(networkListener, "" + mNetworkType);
    }
}
