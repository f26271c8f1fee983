/*
 * Drives MarqueePlay.playMarquee inside a Robolectric-started AppActivity and checks three things:
 * the banner views it adds to the activity's marquee frame, the Lua replies recorded in
 * Cocos2dxLuaJavaBridge.calls, and the removal of each banner when it ends. Each test clears the
 * recorded calls before building the activity. Replies are read through PickerTest.replies, which
 * first runs the main looper so posted work and animations are done. The two listener ids given to
 * playMarquee are heard separately: the first gets "1" when a banner ends, and the second gets the
 * gift JSON when the banner's icon is clicked.
 */
package com.ds.cocos;

import static com.ds.cocos.PickerTest.replies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ds.voicesprite.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarqueePlayTest {
    /**
     * Gift payload shared by the tests: way 5 with bar_type 1 gives a gift banner. The bar test
     * swaps bar_type to 2 by exact string replacement, so the key text here must stay as written.
     */
    private static final String GIFT = "{\"way\":\"5\",\"path\":\"assets/none.svga\",\"giftname\":\"Rose\","
            + "\"giftcount\":\"3\",\"roomid\":\"7\",\"roomtype\":\"2\",\"bar_type\":\"1\"}";
    private FrameLayout frame;

    @Before
    public void start() {
        Cocos2dxLuaJavaBridge.calls.clear();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Each test counts this frame's children, so counts such as 1 and 2 assume it starts with
        // none after setup.
        frame = activity.findViewById(R.id.marquee_frame);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs whatever falls due, which lets the
        // system-strip test split its time into 14 s and then 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // Called on the main thread, the banner is built at once; its animations run (to their end)
    // when the looper next runs, since Robolectric moves the clock on with each frame.
    @Test
    public void aGiftBannerShowsItsGiftAndTellsLuaWhenGone() {
        MarqueePlay.playMarquee(20, 21, GIFT, "Room", "Ann", "hi");
        assertEquals(1, frame.getChildCount());
        View banner = frame.getChildAt(0);
        assertEquals("Ann", text(banner, R.id.text1));
        assertEquals("Room房间(ID:7)", text(banner, R.id.text2));
        // The leading space and "x3" come from giftname Rose and giftcount 3 in GIFT.
        assertEquals(" Rosex3", text(banner, R.id.text4));
        assertEquals(View.VISIBLE, banner.findViewById(R.id.icon_wg).getVisibility());

        banner.findViewById(R.id.icon_wg).performClick();
        // For bar_type 1, Lua gets the payload with the key roomtype renamed to gameid; every
        // value is unchanged.
        assertEquals(List.of(GIFT.replace("roomtype", "gameid")), replies(21));
        // replies idles the looper first, which lets the banner's closing run out; that is why the
        // end listener already holds "1" here and the frame is empty on the next line.
        assertEquals(List.of("1"), replies(20));
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void aBarBannerHandsLuaItsJsonAsSent() {
        String bar = GIFT.replace("\"bar_type\":\"1\"", "\"bar_type\":\"2\"");
        MarqueePlay.playMarquee(20, 21, bar, "Room", "Ann", "hi");
        frame.getChildAt(0).findViewById(R.id.icon_wg).performClick();
        // For bar_type 2 the payload reaches Lua exactly as sent, with the roomtype key still in
        // it.
        assertEquals(List.of(bar), replies(21));
    }

    @Test
    public void anUnlistedWayShowsOnlyTheSystemStripForFifteenSeconds() {
        MarqueePlay.playMarquee(22, 23, "{\"way\":\"11\",\"content\":\"Maintenance at noon\"}", "R", "U", "d");
        assertEquals(1, frame.getChildCount());
        assertNotNull(frame.getChildAt(0).findViewById(R.id.system_marquee));
        // At 14 s the strip is still up and nothing has been reported; 2 s more (16 s in all)
        // passes the fifteen-second mark, so the view is gone and "1" is sent.
        idle(14_000);
        assertTrue(replies(22).isEmpty());
        idle(2_000);
        assertEquals(0, frame.getChildCount());
        assertEquals(List.of("1"), replies(22));
    }

    @Test
    public void eachBannerRemovesItsOwnViewWhenItEnds() {
        MarqueePlay.playMarquee(20, 21, GIFT, "Room", "Ann", "hi");
        MarqueePlay.playMarquee(30, 31, GIFT, "Hall", "Bob", "yo");
        // Both banners stand at once; each end is reported to its own listener and removes only
        // its own view, leaving zero.
        assertEquals(2, frame.getChildCount());
        assertEquals(List.of("1"), replies(20));
        assertEquals(List.of("1"), replies(30));
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void aBannerThatCannotBeReadEndsAtOnce() {
        // giftduration "long" is not a number, so the banner cannot be read and the end listener
        // hears "1" right away.
        MarqueePlay.playMarquee(20, 21, "{\"way\":\"5\",\"giftduration\":\"long\"}", "Room", "Ann", "hi");
        assertEquals(List.of("1"), replies(20));
    }
}
