/*
 * Stand-in for RongCloud push's broadcast receiver: it hands the push broadcasts on to the
 * subclass's callbacks. Each broadcast carries the push channel's name in "pushType"; a
 * notification carries "message"; a channel state carries "action" and "resultCode".
 */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String ACTION_THIRD_PARTY_PUSH_STATE = "io.rong.push.intent.THIRD_PARTY_PUSH_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushType pushType = PushType.valueOf(intent.getStringExtra("pushType"));
        PushNotificationMessage message = intent.getParcelableExtra("message");
        switch (String.valueOf(intent.getAction())) {
            case ACTION_MESSAGE_ARRIVED:
                onNotificationMessageArrived(context, pushType, message);
                break;
            case ACTION_MESSAGE_CLICKED:
                onNotificationMessageClicked(context, pushType, message);
                break;
            case ACTION_THIRD_PARTY_PUSH_STATE:
                onThirdPartyPushState(pushType, intent.getStringExtra("action"), intent.getLongExtra("resultCode", 0));
                break;
            default:
                break;
        }
    }

    /** Return true to show the notification yourself; false lets the push client show it. */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    /** Return true to handle the tap yourself; false lets the push client open the app. */
    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);

    /** A vendor channel's state: action names the step (e.g. getting a token), resultCode its outcome. */
    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
    }
}
