/*
 * Stand-in for MobTech SecVerify (one-key login through the carrier; not served from Maven
 * Central). No carrier service can be reached here: pre-verification and verification fail with
 * a VerifyException, delivered on the main looper as the service would. Settings are kept.
 */
package com.mob.secverify;

import android.os.Handler;
import android.os.Looper;

import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.UiSettings;

public class SecVerify {
    /** The error code and text every request fails with: no carrier service. */
    public static final int CODE_UNAVAILABLE = 6119;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static int timeOut;
    private static boolean autoFinish = true;
    private static UiSettings uiSettings;
    private static OAuthPageEventCallback pageCallback;

    public static void preVerify(OperationCallback<Void> callback) {
        main.post(() -> callback.onFailure(unavailable()));
    }

    public static void verify(VerifyCallback callback) {
        main.post(() -> callback.onFailure(unavailable()));
    }

    public static void setTimeOut(int millis) {
        timeOut = millis;
    }

    public static void autoFinishOAuthPage(boolean value) {
        autoFinish = value;
    }

    public static void setUiSettings(UiSettings settings) {
        uiSettings = settings;
    }

    public static void OtherOAuthPageCallBack(OAuthPageEventCallback callback) {
        pageCallback = callback;
    }

    /** Closes the login page; none is open here. */
    public static void finishOAuthPage() {
    }

    private static VerifyException unavailable() {
        return new VerifyException(CODE_UNAVAILABLE, "one-key login service not available");
    }
}
