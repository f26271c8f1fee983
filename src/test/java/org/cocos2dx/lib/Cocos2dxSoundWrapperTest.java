/*
 * Tests Cocos2dxSoundWrapper against Robolectric's SoundPool shadow, reading the private
 * mSoundPool by reflection to see each recorded playback. Playing a path not yet loaded returns 0
 * and plays nothing until the main looper is idled and the load completes. A later play of the
 * loaded path starts at once and returns a stream id. Failed loads, volume clamping, and the
 * reload forced by unload or end are also covered.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxSoundWrapperTest {
    private Cocos2dxSoundWrapper sound;
    private String path;

    @Before
    public void start() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        sound = new Cocos2dxSoundWrapper(activity);
        // Each test gets a fresh activity, wrapper and file, so no load carries over between
        // tests.
        sound.initData(5);
        File file = new File(activity.getFilesDir(), "hit.ogg");
        // An empty file that exists is enough for the shadow to load; a path plus ".gone" is used
        // where a load must fail.
        file.createNewFile();
        path = file.getAbsolutePath();
    }

    private ShadowSoundPool pool() throws Exception {
        Field field = Cocos2dxSoundWrapper.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(sound));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playIsDeferredUntilLoadedThenPlaysAtOnce() throws Exception {
        // Traced with effects volume 0.5 and pan 0.5: left 0.25, right 0.5, priority 1, no loop
        // (0), rate 1. preloadEffect here only looks up the loaded sound's id.
        assertEquals(0, sound.playEffect(path, false, 1, 0.5f, 1));
        assertTrue(pool().getPathPlaybacks(path).isEmpty());
        idle();
        assertEquals(new ShadowSoundPool.Playback(sound.preloadEffect(path), 0.25f, 0.5f, 1, 0, 1), pool().getPathPlaybacks(path).get(0));

        int stream = sound.playEffect(path, true, 4, 0, 1);
        assertTrue(stream > 0);
        // Looping shows as -1, pan 0 gives 0.5 on both sides, and pitch 4 is recorded as rate 2.
        assertEquals(new ShadowSoundPool.Playback(sound.preloadEffect(path), 0.5f, 0.5f, 1, -1, 2), pool().getPathPlaybacks(path).get(1));
    }

    @Test
    public void failedLoadsPlayNothing() throws Exception {
        // A path that does not exist fails at once: both preload and play answer -1.
        assertEquals(-1, sound.preloadEffect("sounds/none.ogg"));
        assertEquals(-1, sound.playEffect("sounds/none.ogg", false, 1, 0, 1));

        String missing = path + ".gone";
        // A missing file is deferred like any unloaded path; its load fails on idle and it plays
        // nothing.
        sound.playEffect(missing, false, 1, 0, 1);
        idle();
        assertTrue(pool().getPathPlaybacks(missing).isEmpty());
        // The next deferred request answers -1, the failed load's stream id.
        assertEquals(-1, sound.playEffect(path, false, 1, 0, 1));
    }

    @Test
    public void volumeIsClampedAndUnloadOrEndMakesTheNextPlayLoadAgain() throws Exception {
        sound.setEffectsVolume(1.4f);
        // 1.4 is clamped down to 1.0 and -2 up to 0.0.
        assertEquals(1.0f, sound.getEffectsVolume(), 0);
        sound.setEffectsVolume(-2);
        assertEquals(0.0f, sound.getEffectsVolume(), 0);

        sound.preloadEffect(path);
        idle();
        // After unload, the next play waits for a new load again and plays only on idle.
        sound.unloadEffect(path);
        sound.playEffect(path, false, 1, 0, 1);
        assertTrue(pool().getPathPlaybacks(path).isEmpty());
        idle();
        assertEquals(1, pool().getPathPlaybacks(path).size());

        // end brings the volume back to 0.5 and forgets loaded sounds, so the next play is
        // deferred again.
        sound.end();
        assertEquals(0.5f, sound.getEffectsVolume(), 0);
        sound.playEffect(path, false, 1, 0, 1);
        assertTrue(pool().getPathPlaybacks(path).isEmpty());
    }
}
