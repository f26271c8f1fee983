/*
 * Stand-in for RongCloud's push client. There is no vendor push service here: it keeps the
 * configuration it is given, and resolving a Huawei push error (which the real client hands to
 * Huawei's services, asking the user to install or update them) is recorded in lastResolvedError.
 */
package io.rong.push;

import android.app.Activity;
import android.util.Log;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {
    private static PushConfig pushConfig;
    /** The code of the last Huawei push error handed to resolveHWPushError, or 0. */
    public static long lastResolvedError;

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }

    public static void resolveHWPushError(Activity activity, long errorCode) {
        Log.w("RongPushClient", "no Huawei push service to resolve error " + errorCode + " on " + activity);
        lastResolvedError = errorCode;
    }
}
