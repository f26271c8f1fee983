/*
 * Calls PermissionUtil.openPermission with a permission type and a Lua function id, and answers
 * the system dialog through answer(). Each outcome reaches Lua as a permissionsResult JSON,
 * success or fail, under the id that was passed. Types that need no dialog are answered on the
 * next looper run, and a result the utility did not ask for sends nothing. A further test checks
 * that the settings shortcut opens this app's details page.
 */
package com.ds.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    /**
     * Built fresh for each test by start(). Recorded Lua calls are cleared afterwards, so each
     * test sees only its own calls.
     */
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    /** Answers the dialog as the user would: the system records the choice and tells the activity. */
    private void answer(boolean grant) {
        // Only the latest request is answered, and the results array has one entry, so this fits a
        // request for a single permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            // The grant or denial is recorded with the system first, so later permission checks
            // match the answer the activity is given.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The result reaches Lua through the main looper, so it is run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantAndDenyReachLua() {
        // Type 4 asks for RECORD_AUDIO, and its answer goes to Lua function 21.
        PermissionUtil.openPermission(4, 21);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        answer(true);
        // This asks again with type 3, and the denial reaches function 22 as "fail".
        PermissionUtil.openPermission(3, 22);
        answer(false);
        assertEquals(Arrays.asList(new Pair<>(21, "{\"result\":\"success\",\"name\":\"permissionsResult\"}"),
                new Pair<>(22, "{\"result\":\"fail\",\"name\":\"permissionsResult\"}")), Cocos2dxLuaJavaBridge.calls);
    }

    @Test
    public void grantedOrUnknownPermissionsAskNothingAndAnswerAtOnceAndOtherResultsAreIgnored() {
        // With CAMERA already granted, type 3 opens no dialog, and neither does type 5.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionUtil.openPermission(3, 23);
        PermissionUtil.openPermission(5, 24);
        // No dialog was shown, and the answers are not there yet; they arrive only after the
        // looper runs.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(new Pair<>(23, "{\"result\":\"success\",\"name\":\"permissionsResult\"}"),
                new Pair<>(24, "{\"result\":\"success\",\"name\":\"permissionsResult\"}")), Cocos2dxLuaJavaBridge.calls);
        Cocos2dxLuaJavaBridge.calls.clear();

        // Request code 1 was not one PermissionUtil asked for, so this result sends nothing to
        // Lua.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
        // The check reads the current grant, which is CAMERA, granted above.
        assertTrue(PermissionUtil.isPermissonOpened(3));
    }

    @Test
    public void settingsOpenOnTheAppsDetails() {
        // Settings open on this app's own details page, addressed by its package URI.
        PermissionUtil.gotoPermissionSettingView();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.fromParts("package", "com.ds.voicesprite", null), intent.getData());
    }
}
