/*
 * Runs two AppActivity instances through their lifecycles. It checks
 * ActivityLifecycleCallback.isFront, the current activity that AppManager reports, and the
 * starting and stopping of LiveService as the app leaves and returns to the foreground. The app
 * counts as in front while at least one of the activities is started. It drops to the background
 * only when the last started one stops.
 */
package com.ds.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ds.utils.AppManager;
import com.ds.utils.LiveService;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own, so that the process-wide count of started activities begins at 0.
@Config(instrumentedPackages = "com.ds.utils")
public class ActivityLifecycleCallbackTest {
    @Test
    public void frontStateAndCurrentActivityFollowTheActivities() {
        ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(ActivityLifecycleCallback.isFront);
        assertSame(first.get(), AppManager.getAppManager().currentActivity());

        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class).setup();
        // Stopping the first activity while the second is still started leaves the app in front,
        // and the current activity is the one created last.
        first.pause().stop();
        assertTrue(ActivityLifecycleCallback.isFront);
        assertSame(second.get(), AppManager.getAppManager().currentActivity());

        // No service has been started while an activity was in front.
        assertNull(shadowOf(first.get().getApplication()).getNextStartedService());
        second.pause().stop();
        assertFalse(ActivityLifecycleCallback.isFront);
        // In the background the live service runs (its in-room notification); on return it is stopped.
        assertEquals(LiveService.class.getName(), shadowOf(first.get().getApplication()).getNextStartedService().getComponent().getClassName());
        // Restarting the second activity brings the app back to the front.
        second.start();
        assertTrue(ActivityLifecycleCallback.isFront);
        assertEquals(LiveService.class.getName(), shadowOf(first.get().getApplication()).getNextStoppedService().getComponent().getClassName());

        second.pause().stop().destroy();
        // Once both activities are destroyed, no activity is current.
        first.destroy();
        assertNull(AppManager.getAppManager().currentActivity());
    }
}
