/*
 * Drives SVGAPlayer inside a Robolectric AppActivity and checks what Lua is told for each listener
 * id, read through PickerTest.replies. Each test clears the recorded bridge calls, builds the
 * activity and writes a three-byte gift.svga into its files folder. The idle helper moves the
 * paused main looper's clock forward so that delayed posts run. The view with id svga_view stays
 * visible while an effect plays, and goes GONE by the time the listener receives "1".
 */
package com.ds.cocos;

import static com.ds.cocos.PickerTest.replies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ds.voicesprite.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SVGAPlayerTest {
    private static final String DIC = "{\"imgDic\":{\"head\":\"https://img.example/h.png\"},"
            + "\"textDic\":{\"name\":{\"text\":\"Ann\",\"fontsize\":\"24\",\"color\":\"FF0000\"}}}";
    private AppActivity activity;
    private String effect;

    @Before
    public void start() throws Exception {
        // The bridge keeps its calls in a static list, so without clearing it, replies from an
        // earlier test would show up here.
        Cocos2dxLuaJavaBridge.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        File file = new File(activity.getFilesDir(), "gift.svga");
        Files.write(file.toPath(), new byte[]{0x78, 0x01, 0x02});
        effect = file.getPath();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void luaHearsASecondAfterTheEffectHasPlayedOnce() {
        SVGAPlayer.playSvga(3, effect, DIC);
        idle(900);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.svga_view).getVisibility());
        assertTrue(replies(3).isEmpty());

        // After 900 ms the effect is still showing and Lua has heard nothing; 1200 ms more (2100
        // in all) passes the effect's end plus the one-second delay, so the view is hidden and
        // listener 3 has exactly one "1".
        idle(1200);
        assertEquals(View.GONE, activity.findViewById(R.id.svga_view).getVisibility());
        assertEquals(List.of("1"), replies(3));
    }

    @Test
    public void aBusyLayerDropsTheRequestAndAnUnreadableEffectEndsAtOnce() {
        SVGAPlayer.playSvga(3, effect, "{}");
        SVGAPlayer.playSvga(4, effect, "{}");
        SVGAPlayer.playSvga2(5, "assets/missing.svga", "{}");
        // Listener 3 holds the layer, so 4 gets no reply; the unreadable asset given to playSvga2
        // answers 5 within 1100 ms, while 3 answers only after the next 1100 ms.
        idle(1100);
        assertEquals(List.of("1"), replies(5));

        idle(1100);
        assertEquals(List.of("1"), replies(3));
        assertTrue(replies(4).isEmpty());
    }
}
