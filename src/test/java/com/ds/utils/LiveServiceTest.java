/*
 * Starts AppActivity, sets a room id or leaves it empty, sends the activity to the background and
 * runs the LiveService it asks for, as the system would. The tests then check the foreground
 * notification and that bringing the app back stops the service. Because the room id and the count
 * of started activities outlive a test, @After clears the room and takes the activity through to
 * destroyed.
 */
package com.ds.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.ds.cocos.MobileData;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** The in-room keep-alive: LiveService, as the app starts it when it goes to the background. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the app's count of started activities is process-wide, and other tests leave theirs started.
@Config(instrumentedPackages = "com.ds.utils.LiveService")
public class LiveServiceTest {
    /**
     * Each test assigns this, and leave() then reads it to finish the activity's lifecycle.
     */
    private ActivityController<AppActivity> controller;

    @After
    public void leave() {
        // The room id is static, so it is cleared here to keep the next test from starting in a
        // room.
        MobileData.setRoomId("");
        controller.pause().stop().destroy();
    }

    /** Runs the service the app asked for, as the system would. */
    private static ServiceController<LiveService> run(Intent intent) {
        // The service is created and then given one start command, with flags 0 and start id 1.
        return Robolectric.buildService(LiveService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void inARoomTheBackgroundShowsTheRoomUntilTheAppIsBack() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        ShadowApplication app = shadowOf(controller.get().getApplication());
        // The room is set before backgrounding, so the service started on stop has a room to show.
        MobileData.setRoomId("Room 7");
        controller.pause().stop();
        Intent started = app.getNextStartedService();
        assertEquals(LiveService.class.getName(), started.getComponent().getClassName());
        ServiceController<LiveService> service = run(started);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        // The notification text wraps the room name as 正在【Room 7】.
        assertEquals("正在【Room 7】", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("LiveService", shown.getChannelId());
        // Tapping the notification opens AppActivity again.
        assertEquals(AppActivity.class.getName(), shadowOf(shadowOf(shown.contentIntent).getSavedIntent()).getIntentClass().getName());

        // Coming back to the front stops the service, and destroying it leaves the foreground.
        controller.start().resume();
        assertEquals(LiveService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void outOfARoomOrInFrontNoNotificationIsShown() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        // In front, the service stops itself.
        ServiceController<LiveService> service = run(new Intent());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(service.get()).getLastForegroundNotification());

        // Backgrounding with no room set still starts the service, but it shows no notification.
        controller.pause().stop();
        service = run(shadowOf(controller.get().getApplication()).getNextStartedService());
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
        // The activity is brought back to the front, so leave() can pause and stop it from a
        // resumed state.
        controller.start().resume();
    }
}
