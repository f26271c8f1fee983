/*
 * Receives Rong push events: the arrival and click callbacks do nothing but return false. A Huawei
 * push state with result code 1, 2 or 6 is passed to RongPushClient.resolveHWPushError along with
 * the current activity.
 */
package com.ds.im;

import android.content.Context;

import com.ds.utils.AppManager;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class SealNotificationReceiver extends PushMessageReceiver {
    public static boolean needUpdate = false;

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        return false;
    }

    @Override
    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
        // The base handling runs first, for every push type, before the Huawei check.
        super.onThirdPartyPushState(pushType, action, resultCode);

        // 华为推送出错时交给融云处理
        if (PushType.HUAWEI == pushType && (((resultCode == 6 || resultCode == 2 || resultCode == 1)))) {
            RongPushClient.resolveHWPushError(AppManager.getAppManager().currentActivity(), resultCode);
        }
    }
}
