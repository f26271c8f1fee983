/*
 * Checks when TransparentVideo tells Lua a video is done, using Robolectric's ShadowMediaPlayer,
 * whose registered MediaInfo sets each source's length and any scheduled error. Each test writes a
 * three-byte gift.mp4 and builds an AppActivity. The idle helper moves the main looper clock
 * forward so the player's progress and delayed posts run. In every case shown, the listener's
 * reply is "1", whether the video ends, fails or cannot be fetched.
 */
package com.ds.cocos;

import static com.ds.cocos.PickerTest.replies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.danikula.videocache.HttpProxyCacheServer;
import com.ds.app.App;
import com.ds.voicesprite.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransparentVideoTest {
    private AppActivity activity;
    private String video;

    @Before
    public void start() throws Exception {
        Cocos2dxLuaJavaBridge.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        File file = new File(activity.getFilesDir(), "gift.mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        video = file.getPath();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void luaHearsASecondAfterTheVideoEnds() {
        // A 500 ms video: at 400 ms video_view is shown, and by 1600 ms the end plus a one-second
        // delay have passed, so the view is gone and listener 9 has "1".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(500, 0));
        TransparentVideo.playVideo(9, video);
        idle(400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view).getVisibility());

        idle(1200);
        assertEquals(View.GONE, activity.findViewById(R.id.video_view).getVisibility());
        assertEquals(List.of("1"), replies(9));
    }

    @Test
    public void anErrorWhilePlayingAnswersOnceAtOnce() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
        // An error (1, -1004) is scheduled 200 ms into a 5 s clip; "1" arrives by 300 ms, and the
        // later 6000 ms idle shows that the clip's end adds no second reply.
        info.scheduleErrorAtOffset(200, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), info);
        TransparentVideo.playVideo(9, video);
        idle(300);
        assertEquals(List.of("1"), replies(9));

        idle(6000);
        assertEquals(List.of("1"), replies(9));
    }

    @Test
    public void offlineACachedVideoPlaysFromTheCacheAndAnUncachedOneAnswersAtOnce() throws Exception {
        // Removing the active network makes the device offline, so an uncached URL answers at once
        // without any idling.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TransparentVideo.playVideo(9, "http://127.0.0.1:9/new.mp4");
        assertEquals(List.of("1"), replies(9));

        String url = "http://127.0.0.1:9/kept.mp4";
        // getCacheFile is private in HttpProxyCacheServer; reflection gives the file
        // App.getProxy() keeps for this url, and writing to it makes the video count as cached.
        Method cacheFile = HttpProxyCacheServer.class.getDeclaredMethod("getCacheFile", String.class);
        cacheFile.setAccessible(true);
        File kept = (File) cacheFile.invoke(App.getProxy(), url);
        Files.write(kept.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        TransparentVideo.playVideo(10, url);
        idle(1600);
        assertEquals(List.of("1"), replies(10));
        // Deleting the cache file keeps this URL from counting as cached in later tests.
        assertTrue(kept.delete());
    }
}
