/*
 * Tests XnDevice's static device calls with an AppActivity running in Robolectric. Answers meant
 * for Lua are read from the calls recorded in Cocos2dxLuaJavaBridge.calls. The tests cover the
 * UUID kept in prefs and in a file on external storage, the UDID fallback and the app version.
 * They also cover battery and network broadcasts reaching registered Lua functions, vibration,
 * launching another app with extras, sound effects per owner, muting the microphone and location
 * gated by permission.
 */
package org.cocos2dx.xn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.ds.cocos.RtcEngineUtils;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XnDeviceTest {
    private AppActivity activity;
    private File uuidFile;

    @Before
    public void start() {
        // External storage is marked mounted first, so the UUID file can be written and read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The file the UUID is kept in, under the package folder on external storage.
        uuidFile = new File(Environment.getExternalStorageDirectory(), "com.ds.voicesprite/.uuid");
        // Calls is static, so it is cleared before each test.
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    @Test
    public void uuidIsMadeOnceAndKeptInPrefsAndFile() throws Exception {
        String uuid = XnDevice.getUUID();
        // 36 characters is the hyphenated UUID text form, and the second call returns the same
        // value rather than a new one.
        assertEquals(36, uuid.length());
        assertEquals(uuid, XnDevice.getUUID());
        assertEquals(uuid, new String(Files.readAllBytes(uuidFile.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void uuidFileIsAdoptedWhenPrefsAreEmptyAndRewrittenWhenItDiffers() throws Exception {
        // A file present while prefs are empty is adopted as is and saved to prefs under
        // "__uuid__".
        assertTrue(XnUtils.writeFile(uuidFile.getParent(), ".uuid", "from-file".getBytes()));
        assertEquals("from-file", XnDevice.getUUID());
        assertEquals("from-file", Cocos2dxHelper.getStringForKey("__uuid__", ""));

        // When the file differs, the prefs value wins and the file is rewritten to match it.
        Files.write(uuidFile.toPath(), "other".getBytes());
        assertEquals("from-file", XnDevice.getUUID());
        assertEquals("from-file", new String(Files.readAllBytes(uuidFile.toPath()), StandardCharsets.UTF_8));

        // With storage removed, the value still comes from prefs and no file is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        uuidFile.delete();
        assertEquals("from-file", XnDevice.getUUID());
        assertFalse(uuidFile.exists());
    }

    @Test
    public void udidFallsBackToAndroidIdWithoutPhonePermission() {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Without phone-state permission, the UDID falls back to the Android ID setting.
        assertEquals("a1b2c3", XnDevice.getUDID());
        // The version is the app's build version name.
        assertEquals("3.5.20", XnDevice.getAppVersion());
    }

    @Test
    public void batteryAndNetworkChangesReachTheLuaListeners() {
        // Registers Lua functions 11 and 12, then clears the answers they got at once, so only
        // broadcast results remain.
        XnDevice.getBattery(11);
        XnDevice.getNetworkType(12);
        Cocos2dxLuaJavaBridge.calls.clear();
        // Level 40 of scale 50 is reported as 40 * 100 / 50 = "80".
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network is reported as "1", and no active network as "0".
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(new Pair<>(11, "80"), new Pair<>(12, "1"), new Pair<>(12, "0")),
                Cocos2dxLuaJavaBridge.calls);

        // A new listener gets the last value at once.
        XnDevice.getBattery(13);
        // It is the fourth entry, after the three broadcast answers above.
        assertEquals(new Pair<>(13, "80"), Cocos2dxLuaJavaBridge.calls.get(3));
    }

    @Test
    public void vibrateStartsAndCancelsUnlessThereIsNoVibrator() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(XnDevice.startVibrate(300));
        // The vibrator is started for the requested 300 ms, and cancel stops it.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        XnDevice.cancelVibrate();
        assertTrue(shadowOf(vibrator).isCancelled());

        shadowOf(vibrator).setHasVibrator(false);
        // With no vibrator, start reports false.
        assertFalse(XnDevice.startVibrate(300));
    }

    @Test
    public void installedApplicationIsLaunchedWithSourceAndParameters() {
        assertFalse(XnDevice.isApplicationInstalled("com.example.game"));
        // A package with no launcher activity counts as not installed and cannot be launched.
        assertFalse(XnDevice.launchApplication("com.example.game", "room=7"));

        // Registers a launcher activity for the package so the launch intent resolves to it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = "com.example.game.Main";
        info.activityInfo.packageName = "com.example.game";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        assertTrue(XnDevice.launchApplication("com.example.game", "room=7"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.game", "com.example.game.Main"), started.getComponent());
        // The started activity carries this app's package as source and the given parameters
        // unchanged.
        assertEquals("com.ds.voicesprite", started.getStringExtra(XnDevice.SOURCE_APPLICATION_KEY));
        assertEquals("room=7", started.getStringExtra(XnDevice.PARAMETERS_KEY));
        assertTrue(XnDevice.isApplicationInstalled("com.ds.voicesprite"));
    }

    @Test
    public void effectPlaysOnItsOwnersPoolOnceLoaded() throws Exception {
        // The effect is played for owner 3, whose wrapper is not the one owner 2 gets; nothing
        // plays until the load completes on idle.
        XnDevice.XnPlayEffect("sounds/click.wav", 3);
        Field field = Cocos2dxHelper.GetSoundWrapper(3).getClass().getDeclaredField("mSoundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(Cocos2dxHelper.GetSoundWrapper(3));
        assertTrue(shadowOf(pool).getPathPlaybacks(loadedPath(pool)).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(pool).getPathPlaybacks(loadedPath(pool)).size());
        assertNotEquals(Cocos2dxHelper.GetSoundWrapper(3), Cocos2dxHelper.GetSoundWrapper(2));
    }

    /**
     * Reads the shadow's private idToPaths to get the first loaded path, the one playbacks are
     * recorded under.
     */
    private static String loadedPath(SoundPool pool) throws Exception {
        Field paths = org.robolectric.shadows.ShadowSoundPool.class.getDeclaredField("idToPaths");
        paths.setAccessible(true);
        return ((android.util.SparseArray<?>) paths.get(shadowOf(pool))).valueAt(0).toString();
    }

    @Test
    public void closeAgoraMutesTheMicrophone() {
        // Unmutes first, so the check proves closeAgora did the muting.
        RtcEngineUtils.getInstance().muteLocalAudioStream(false);
        XnDevice.closeAgora();
        assertTrue(RtcEngineUtils.getInstance().isLocalAudioStreamMuted());
    }

    @Test
    public void locationIsGivenOnlyWithThePermission() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(1000);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Without location permission, only {"jurisdiction":false} is returned, even with a GPS
        // fix available.
        assertEquals("{\"jurisdiction\":false}", XnDevice.getLocation());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With coarse permission, the last GPS fix is given as latitude and longitude.
        assertEquals("{\"latitude\":31.25,\"longitude\":121.5}", XnDevice.getLocation());
    }
}
