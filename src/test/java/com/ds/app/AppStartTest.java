/*
 * Checks that the test application is App, that App's screen size fields hold the short side as
 * the width, and that AppActivity reaches RESUMED after setup.
 */
package com.ds.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndTheGameActivityResumes() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(App.SCREEN_WIDTH > 0);
        // In the default portrait configuration, the width may equal the height but not exceed it.
        assertTrue(App.SCREEN_WIDTH <= App.SCREEN_HEIGHT);

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
    }

    @Test
    @Config(qualifiers = "land")
    public void screenWidthIsTheShortSideInLandscape() {
        // The land qualifier makes the display wider than tall, yet SCREEN_WIDTH must still be the
        // shorter side.
        assertTrue(App.SCREEN_WIDTH < App.SCREEN_HEIGHT);
    }
}
