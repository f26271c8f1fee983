/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper: the activity, its writable path (the
 * files directory), its visibility, the activity-result listeners that Cocos2dxActivity
 * hands each result on to, the game's key-value store (shared preferences), the device model,
 * and one sound-effect pool per owner.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import java.util.LinkedHashSet;
import java.util.Set;

public class Cocos2dxHelper {
    private static Activity sActivity = null;
    private static boolean sActivityVisible;
    private static final Set<PreferenceManager.OnActivityResultListener> onActivityResultListeners = new LinkedHashSet<>();
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static final SparseArray<Cocos2dxSoundWrapper> soundWrappers = new SparseArray<>();

    public static void init(final Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static String getCocos2dxWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }

    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        onActivityResultListeners.add(listener);
    }

    public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
        return onActivityResultListeners;
    }

    public static void onResume() {
        sActivityVisible = true;
    }

    public static void onPause() {
        sActivityVisible = false;
    }

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }

    private static SharedPreferences prefs() {
        return sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The sound-effect pool of one owner, made on first use with room for 5 streams. */
    public static synchronized Cocos2dxSoundWrapper GetSoundWrapper(int owner) {
        Cocos2dxSoundWrapper wrapper = soundWrappers.get(owner);
        if (wrapper == null) {
            wrapper = new Cocos2dxSoundWrapper(sActivity);
            wrapper.initData(Cocos2dxSoundWrapper.MAX_SOUNDPOOL_INSTANCES);
            soundWrappers.put(owner, wrapper);
        }
        return wrapper;
    }
}
