/*
 * Drives the chat input dialog the way the page opens it, through openH5Input, and reads the
 * dialog as the latest one shown. The JSON messages sent back with sendMessageToH5, taken from
 * WebTestSupport's record, show what the page is told. Each action is checked by the tid it
 * reports and by whether the box stays open. The actions are typing and sending, inserting and
 * deleting emoji, switching from panel to keyboard, the voice and more buttons, and a close called
 * from the page.
 */
package org.cocos2dx.lib;

import static com.ds.cocos.WebTestSupport.advance;
import static com.ds.cocos.WebTestSupport.idle;
import static com.ds.cocos.WebTestSupport.js;
import static com.ds.cocos.WebTestSupport.lastMessage;
import static com.ds.cocos.WebTestSupport.received;
import static com.ds.cocos.WebTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.voicesprite.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxEditBoxChatDialogH5Test {
    /** The page opens its input box as it does: openH5Input(type, canSendPic, content). */
    private Dialog open(int type, boolean canSendPic, String content) {
        // idle runs posted work and advance(300) moves the clock 300 ms, so delayed show steps
        // have run before the latest dialog is read.
        js().openH5Input(type, canSendPic, content);
        idle();
        advance(300);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Measures and lays out the grid at 800×600 first, because a RecyclerView that was never laid
     * out has no view holders and findViewHolderForAdapterPosition would return null.
     */
    private static void clickEmoji(Dialog box, int position) {
        RecyclerView grid = box.findViewById(R.id.emoji_layout);
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 600);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void theTypedTextIsSentToThePage() throws Exception {
        start();
        Dialog box = open(0, false, "");
        assertTrue(box.isShowing());
        EditText edit = box.findViewById(R.id.richEditText);
        // Typing makes the box report its height to the page and shows the send button.
        edit.getText().insert(0, "a:b\nc");
        assertEquals("inputContentHeight", lastMessage().getString("tid"));
        assertEquals(View.VISIBLE, box.findViewById(R.id.btn_fasong).getVisibility());

        box.findViewById(R.id.btn_fasong).performClick();
        idle();
        List<JSONObject> sent = received("sendMessageToH5");
        // The send report is the second-to-last message, since a later message follows it.
        JSONObject send = sent.get(sent.size() - 2);
        assertEquals("inputClickSend", send.getString("tid"));
        assertEquals("1", send.getString("type"));
        // Traced: "a:b\nc" is sent as "a：b<br>c", with the colon turned full-width and the newline
        // turned into <br>.
        assertEquals("a：b<br>c", send.getString("text"));
        // After sending, the text is cleared and the send button hides again.
        assertEquals("", edit.getText().toString());
        assertEquals(View.GONE, box.findViewById(R.id.btn_fasong).getVisibility());
    }

    @Test
    public void emojiAreInsertedAtTheCursorAndTheGridOpensWithPictures() throws Exception {
        start();
        Dialog box = open(0, true, "");
        List<JSONObject> sent = received("sendMessageToH5");
        // With these arguments the box opens on the emoji panel, first reporting inputChangeEmoji
        // and then inputEmojHeight.
        assertEquals("inputChangeEmoji", sent.get(0).getString("tid"));
        assertEquals("inputEmojHeight", sent.get(1).getString("tid"));
        assertEquals(View.VISIBLE, box.findViewById(R.id.emoji_parent).getVisibility());

        EditText edit = box.findViewById(R.id.richEditText);
        edit.setText("ab");
        edit.setSelection(1);
        clickEmoji(box, 2);
        // Position 2 inserts "[se]" at cursor 1, giving "a[se]b", and moves the cursor to 1 + 4 =
        // 5.
        assertEquals("a[se]b", edit.getText().toString());
        assertEquals(5, edit.getSelectionStart());
        // The delete key takes the emoji drawn before the cursor as a whole.
        box.findViewById(R.id.emoji_del).performClick();
        assertEquals("ab", edit.getText().toString());

        // Back to the keyboard: the panel hides and the page is told.
        box.findViewById(R.id.emoji_sel).performClick();
        idle();
        assertEquals(View.GONE, box.findViewById(R.id.emoji_parent).getVisibility());
        assertEquals("inputEmojiChangeInput", lastMessage().getString("tid"));
    }

    @Test
    public void voiceMoreAndClosingHandTheTextOnAndCloseTheBox() throws Exception {
        start();
        Dialog box = open(0, false, "draft");
        assertEquals("draft", ((EditText) box.findViewById(R.id.richEditText)).getText().toString());
        assertEquals(View.VISIBLE, box.findViewById(R.id.voice_sel).getVisibility());
        // Voice sends the current text, "draft", with inputClickVoice, then reports
        // inputKeyBoardClose, and the box closes.
        box.findViewById(R.id.voice_sel).performClick();
        idle();
        List<JSONObject> sent = received("sendMessageToH5");
        assertEquals("inputClickVoice", sent.get(0).getString("tid"));
        assertEquals("draft", sent.get(0).getString("text"));
        assertEquals("inputKeyBoardClose", sent.get(1).getString("tid"));
        assertFalse(box.isShowing());

        // Type 1 has no voice button; an empty box offers "more" instead of send.
        box = open(1, false, "");
        assertEquals(View.GONE, box.findViewById(R.id.voice_sel).getVisibility());
        assertEquals(View.VISIBLE, box.findViewById(R.id.emoji_pic).getVisibility());
        box.findViewById(R.id.emoji_pic).performClick();
        idle();
        sent = received("sendMessageToH5");
        // More is reported second to last, and the box closes.
        assertEquals("inputClickMore", sent.get(sent.size() - 2).getString("tid"));
        assertFalse(box.isShowing());

        box = open(0, false, "keep");
        // A close requested by the page also reports inputKeyBoardClose, carrying the text still
        // in the box.
        js().inputKeyBoardClose();
        idle();
        assertFalse(box.isShowing());
        assertEquals("inputKeyBoardClose", lastMessage().getString("tid"));
        assertEquals("keep", lastMessage().getString("text"));
    }
}
