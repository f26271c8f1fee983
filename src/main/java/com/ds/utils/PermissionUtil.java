/*
 * Lets Lua code in the Cocos engine check and request four Android runtime permissions by small
 * integer id and receive the outcome as a JSON callback. init must run first because every other
 * method reads the stored activity. openPermission records the Lua listener, then either starts a
 * system request or reports success at once. The activity must forward its
 * onRequestPermissionsResult here so the stored listener gets success or fail. Because the
 * listener is a single static field, overlapping requests are answered to the most recently stored
 * listener.
 */
package com.ds.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PermissionUtil {
    private static final String TAG = "PermissionUtil";
    /**
     * Set by init; while it is still null, every other method throws.
     */
    private static Cocos2dxActivity mContext = null;
    /**
     * Lua function handle that receives the JSON result; each openPermission call overwrites it.
     */
    private static int mPermissionListener = 0;   // 权限事件回调id
    private static int reqPermissionId = 0;
    // 权限请求码
    private static final int permissionRequestCode = 16999;


    public static void init(Cocos2dxActivity mContext) {
        PermissionUtil.mContext = mContext;
    }


    // 进入权限开启页面
    public static void gotoPermissionSettingView() {

        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and above open the app's system detail page, where the user can grant permissions
        // by hand.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
        }
        mContext.startActivity(localIntent);

    }


    // 根据id判断某个权限是否已开启
    public static boolean isPermissonOpened(int permissionId) {
        // Ids 1 to 4 map to location, storage read, camera and microphone; any other id returns
        // false.
        PackageManager pm = mContext.getPackageManager();
        boolean isOpen = false;
        if (permissionId == 1) {
            isOpen = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, mContext.getPackageName()) == pm.PERMISSION_GRANTED;
        } else if (permissionId == 2) {
            isOpen = pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mContext.getPackageName()) == pm.PERMISSION_GRANTED;
        } else if (permissionId == 3) {
            isOpen = pm.checkPermission(Manifest.permission.CAMERA, mContext.getPackageName()) == pm.PERMISSION_GRANTED;
        } else if (permissionId == 4) {
            isOpen = pm.checkPermission(Manifest.permission.RECORD_AUDIO, mContext.getPackageName()) == pm.PERMISSION_GRANTED;
        }
        return isOpen;

    }

    private static final int permisisonLoacation = 1;
    private static final int permisisonPhoto = 2;
    private static final int permisisonCamera = 3;
    private static final int permisisonMicrophone = 4;
    private static final int permisisonLocalNetWork = 5;

    private static String permissionStr = "";

    // 权限申请
    public static void openPermission(int reqPermissionId, int mPermissionListener) {

        PermissionUtil.mPermissionListener = mPermissionListener;
        PermissionUtil.reqPermissionId = reqPermissionId;
        // Reset so that an unmapped id leaves the string empty instead of reusing the previous
        // permission.
        permissionStr = "";

        if (reqPermissionId == permisisonLoacation) {
            permissionStr = Manifest.permission.ACCESS_FINE_LOCATION;
        } else if (reqPermissionId == permisisonPhoto) {
            permissionStr = Manifest.permission.READ_EXTERNAL_STORAGE;
        } else if (reqPermissionId == permisisonCamera) {
            permissionStr = Manifest.permission.CAMERA;
        } else if (reqPermissionId == permisisonMicrophone) {
            permissionStr = Manifest.permission.RECORD_AUDIO;
        }

        // Ids without a mapping, such as 5, and permissions already granted skip the dialog and
        // report success immediately.
        if (permissionStr.length() > 0 && ContextCompat.checkSelfPermission(mContext, permissionStr) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {permissionStr};
            ActivityCompat.requestPermissions(mContext, permissions, permissionRequestCode);
        } else {
            Map<String,String> map = new HashMap<>();
            map.put("result", "success");
            map.put("name", "permissionsResult");
            Gson gson = new Gson();
            toCocos(mPermissionListener, gson.toJson(map));
        }

    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults sends no callback to Lua.
        if (requestCode == permissionRequestCode && grantResults.length >= 1) {
            // Only the first entry is checked because openPermission requests a single permission
            // at a time.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 授权
                Log.i(TAG, "granted success");

                Map<String,String> map = new HashMap<>();
                map.put("result", "success");
                map.put("name", "permissionsResult");
                Gson gson = new Gson();
                toCocos(mPermissionListener, gson.toJson(map));

            } else {
                // 拒绝授权
                Map<String,String> map = new HashMap<>();
                map.put("result", "fail");
                map.put("name", "permissionsResult");
                Gson gson = new Gson();
                toCocos(mPermissionListener, gson.toJson(map));
            }
        }
    }

    // 传回cocos
    private static void toCocos(int mPermissionListener, String talkBack) {
        // Queues the Lua call onto the GL thread with runOnGLThread, passing the callback id and
        // the JSON text built by the caller.
        mContext.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mPermissionListener, talkBack));
    }


}
