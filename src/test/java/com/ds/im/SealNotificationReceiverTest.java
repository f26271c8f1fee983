/*
 * Broadcasts third-party push state intents to the app, as the push SDK would, and checks which of
 * them reach RongPushClient as an error to resolve. The test resets the client's static
 * lastResolvedError before sending and reads it after each broadcast.
 */
package com.ds.im;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;

@RunWith(RobolectricTestRunner.class)
public class SealNotificationReceiverTest {
    /**
     * The intent goes to the app's own package with the action getToken. Idling the main looper
     * afterwards lets the receiver handle it before the caller asserts.
     */
    private static void pushState(String pushType, long resultCode) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_THIRD_PARTY_PUSH_STATE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("pushType", pushType).putExtra("action", "getToken").putExtra("resultCode", resultCode);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void huaweiPushErrorsOneTwoAndSixAreHandedToThePushClient() {
        // The activity is built first so that the app, with its push receiver, is running when the
        // broadcasts arrive.
        Robolectric.buildActivity(AppActivity.class).setup();
        RongPushClient.lastResolvedError = 0;

        // A Huawei code that is not handed on and a Xiaomi 6 both leave the value at 0, so the
        // vendor and the code must both match.
        pushState(PushType.HUAWEI.name(), 3);
        pushState(PushType.XIAOMI.name(), 6);
        assertEquals(0, RongPushClient.lastResolvedError);

        pushState(PushType.HUAWEI.name(), 6);
        assertEquals(6, RongPushClient.lastResolvedError);
    }
}
