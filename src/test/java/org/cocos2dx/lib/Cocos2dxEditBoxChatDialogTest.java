/*
 * Drives the chat dialog the way Lua opens it, through MobileData.showChatEditDialog, with Lua
 * function 9. The title becomes the hint, and the starting text fills the box. The tests check
 * that send returns the text to function 9 and closes the box. They check that a limit of 8 caps
 * both emoji and typing and that a private box opens on the emoji panel. They also check that a
 * touch outside closes the box without calling Lua.
 */
package org.cocos2dx.lib;

import static com.ds.cocos.WebTestSupport.advance;
import static com.ds.cocos.WebTestSupport.idle;
import static com.ds.cocos.WebTestSupport.lua;
import static com.ds.cocos.WebTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.cocos.MobileData;
import com.ds.voicesprite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxEditBoxChatDialogTest {
    /** The game opens its chat box as Lua does: showChatEditDialog(id, title, isPrivate, limit, content, ch_ja). */
    private Dialog open(boolean isPrivate, int limit, String content) {
        // The last argument, ch_ja, is fixed at 0. idle and advance(200) let the delayed show run
        // before the latest dialog is read.
        MobileData.showChatEditDialog(9, "Say something", isPrivate, limit, content, 0);
        idle();
        advance(200);
        return ShadowDialog.getLatestDialog();
    }

    private static void clickEmoji(Dialog box, int position) {
        RecyclerView grid = box.findViewById(R.id.emoji_layout);
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 600);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void theTextGoesBackToTheLuaFunction() throws Exception {
        start();
        // Limit 0 does not cut text: the 8-character "hi there" goes through whole.
        Dialog box = open(false, 0, "hi ");
        EditText edit = box.findViewById(R.id.richEditText);
        assertEquals("Say something", edit.getHint().toString());
        assertEquals("hi ", edit.getText().toString());
        edit.getText().append("there");
        box.findViewById(R.id.btn_fasong).performClick();
        idle();
        assertEquals(Arrays.asList("hi there"), lua(9));
        assertFalse(box.isShowing());
    }

    @Test
    public void theLimitCapsTextAndEmojiAndPrivateOpensOnThePanel() throws Exception {
        start();
        Dialog box = open(true, 8, "");
        assertEquals(View.VISIBLE, box.findViewById(R.id.emoji_parent).getVisibility());
        EditText edit = box.findViewById(R.id.richEditText);
        // Position 0 inserts nothing. Position 2 inserts "[se]". Two of those fill the limit of 8,
        // and a third is refused, which fits each one counting its 4 characters.
        clickEmoji(box, 0);
        assertEquals("", edit.getText().toString());
        clickEmoji(box, 2);
        assertEquals("[se]", edit.getText().toString());
        clickEmoji(box, 2);
        assertEquals("[se][se]", edit.getText().toString());
        clickEmoji(box, 2);
        assertEquals("[se][se]", edit.getText().toString());
        // Once the limit is reached, typed text is refused too.
        edit.getText().append("more");
        assertEquals("[se][se]", edit.getText().toString());
        // The panel's own send button returns the text exactly as the send button does.
        box.findViewById(R.id.emoji_send).performClick();
        idle();
        assertEquals(Arrays.asList("[se][se]"), lua(9));
    }

    @Test
    public void aTouchOutsideClosesWithoutAnswer() throws Exception {
        start();
        Dialog box = open(false, 0, "unsent");
        assertTrue(box.isShowing());
        long now = SystemClock.uptimeMillis();
        // A down event at (1, 1), which the box takes as outside, closes it, and function 9 never
        // hears the unsent text.
        box.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        assertFalse(box.isShowing());
        assertTrue(lua(9).isEmpty());
    }
}
