/*
 * Sends messages from a second IM client to the user the app connected as, then checks the JSON
 * that RongIm hands the Lua listener and the page's messageCallBack. setUp builds the activity,
 * registers the listener, connects and clears the recorded calls, so each test sees only its own
 * traffic. Every send is followed by run(), which steps the main looper one task at a time so that
 * each page load can be recorded. lua() then folds the repeats that earlier activities in the same
 * sandbox add, and the order of its values ties each message to the notification status that
 * follows it.
 */
package com.ds.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import android.webkit.WebView;

import com.ds.cocos.RongIm;
import com.ds.cocos.WebViewCocos;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

/** What the IM relay hands Lua (RongIm.receiveListener) and the page (messageCallBack) when messages come in. */
@RunWith(RobolectricTestRunner.class)
public class IMManagerTest {
    /**
     * The Lua function id the relay is registered with; lua() keeps only calls made to this id.
     */
    private static final int LISTENER = 9;
    /**
     * A static counter, so each test connects under new user ids ("relayme1", then "relayme2" and
     * so on) and never meets another test's users or rooms in this process.
     */
    private static int users;
    /**
     * The system web view behind WebViewCocos; run() watches its last loaded URL.
     */
    private WebView web;
    private String me;
    /**
     * A second client, made directly under the other user's id, that plays the sender.
     */
    private RongIMClient other;
    /**
     * Each messageCallBack argument the page was handed, with \' turned back into a quote; it may
     * hold repeats.
     */
    private final List<String> pageGot = new ArrayList<>();

    @Before
    public void setUp() {
        // Building the activity is what wires the relay and creates the web view read on the next
        // line.
        Robolectric.buildActivity(AppActivity.class).setup();
        web = (WebView) WebViewCocos.getInstance().getChildAt(0);
        me = "relayme" + ++users;
        other = new RongIMClient("relayother" + users);
        // The listener is set before connecting, so nothing that arrives on connect is missed.
        RongIm.setReceiveListener(LISTENER);
        RongIm.imConnect(1, me);
        // This lets the connect finish; the clears that follow then drop everything it reported.
        run();
        Cocos2dxLuaJavaBridge.calls.clear();
        pageGot.clear();
    }

    /** Runs the main looper a task at a time, keeping what the page is handed by messageCallBack. */
    private void run() {
        // Only the last loaded URL can be seen, so running the whole queue at once would keep only
        // the final load. Stepping one task at a time catches each load as it happens.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        String last = shadowOf(web).getLastLoadedUrl();
        while (!main.isIdle()) {
            main.runOneTask();
            String url = shadowOf(web).getLastLoadedUrl();
            // Comparing with the previous URL skips tasks that loaded nothing. It also means the
            // same URL loaded by two tasks in a row is recorded once.
            if (url != null && !url.equals(last) && url.startsWith("javascript:messageCallBack('")) {
                // This cuts off the javascript:messageCallBack(' head and the trailing ') and
                // undoes only the quote escape.
                pageGot.add(url.substring("javascript:messageCallBack('".length(), url.length() - 2).replace("\\'", "'"));
            }
            last = url;
        }
    }

    /**
     * What the Lua listener got. Each AppActivity made in this sandbox (one a test) wired the relay
     * once more, so each relay comes that many times in a row: counted once here.
     */
    private List<String> lua() {
        List<String> values = new ArrayList<>();
        for (Pair<Integer, String> call : Cocos2dxLuaJavaBridge.calls) {
            // Only values equal to the one just before are dropped, so the calls A, A, B, B, A
            // give A, B, A. Two equal relays that really came back to back would also be counted
            // once.
            if (call.first == LISTENER && (values.isEmpty() || !values.get(values.size() - 1).equals(call.second))) {
                values.add(call.second);
            }
        }
        return values;
    }

    private Message otherSends(Conversation.ConversationType type, MessageContent content) {
        // A one-slot array, because the anonymous callback can only write through an effectively
        // final reference. The method returns null if onSuccess never ran during run().
        Message[] sent = new Message[1];
        other.sendMessage(type, me, content, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                sent[0] = message;
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
        run();
        return sent[0];
    }

    @Test
    public void aTextComesToLuaAndThePageThenItsNotificationStatus() {
        // The text is JSON and carries the extra "giftMsg"; the relay hands it on parsed, under
        // content1.
        TextMessage text = TextMessage.obtain("{\"gift\":3}");
        text.setExtra("giftMsg");
        otherSends(Conversation.ConversationType.PRIVATE, text);

        List<String> lua = lua();
        assertEquals(2, lua.size());
        JsonObject message = JsonParser.parseString(lua.get(0)).getAsJsonObject();
        assertEquals("relayother" + users, message.get("targetId").getAsString());
        assertEquals("receive", message.get("messageDirection").getAsString());
        assertEquals("private", message.get("conversationType").getAsString());
        JsonObject content = message.getAsJsonObject("content");
        assertEquals("text", content.get("messageType").getAsString());
        assertEquals(3, content.getAsJsonObject("content1").get("gift").getAsInt());
        // After a private message comes its conversation's notification status; "1" means the
        // conversation is not muted.
        assertEquals("1", lua.get(1));
        // The page gets the same (each relay once; see lua()).
        assertEquals(lua, new ArrayList<>(new LinkedHashSet<>(pageGot)));
    }

    @Test
    public void eachContentTypeIsRelayedInItsOwnShape() throws IOException {
        // In a chat room no notification status follows; text that isn't JSON goes as plain content with no extra.
        TextMessage broken = TextMessage.obtain("not json");
        broken.setExtra("giftMsg");
        // Both sides join the same room. The calls are cleared after run(), so the join's own
        // report to Lua does not count.
        other.joinChatRoom("relayroom" + users, 0, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        RongIm.joinChatRoom(2, "relayroom" + users);
        run();
        Cocos2dxLuaJavaBridge.calls.clear();
        other.sendMessage(Conversation.ConversationType.CHATROOM, "relayroom" + users, broken, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
        run();
        // A single value: unlike a private message, a chat room message is followed by no status.
        assertEquals(1, lua().size());
        JsonObject content = JsonParser.parseString(lua().get(0)).getAsJsonObject().getAsJsonObject("content");
        assertEquals("", content.get("extra").getAsString());
        assertEquals("not json", content.get("content").getAsString());

        Cocos2dxLuaJavaBridge.calls.clear();
        File picture = File.createTempFile("picture", ".jpg");
        // The image is built from a temporary file with a separate thumbnail URI. The relay
        // reports them as remoteUrl and thumUrl.
        other.sendImageMessage(Conversation.ConversationType.PRIVATE, me, ImageMessage.obtain(Uri.fromFile(picture), Uri.parse("file:///sdcard/t.jpg"), false),
                null, null, new RongIMClient.SendImageMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                    }

                    @Override
                    public void onProgress(Message message, int progress) {
                    }
                });
        run();
        otherSends(Conversation.ConversationType.PRIVATE, HQVoiceMessage.obtain(Uri.parse("file:///sdcard/v.aac"), 4));
        otherSends(Conversation.ConversationType.PRIVATE, CommandMessage.obtain("typing", "{}"));
        List<String> lua = lua();
        // Each private message is followed by its status, so the image, voice and command contents
        // sit at indexes 0, 2 and 4.
        content = JsonParser.parseString(lua.get(0)).getAsJsonObject().getAsJsonObject("content");
        assertEquals("img", content.get("messageType").getAsString());
        assertEquals(Uri.fromFile(picture).toString(), content.get("remoteUrl").getAsString());
        assertEquals("file:///sdcard/t.jpg", content.get("thumUrl").getAsString());
        content = JsonParser.parseString(lua.get(2)).getAsJsonObject().getAsJsonObject("content");
        assertEquals("voice", content.get("messageType").getAsString());
        assertEquals("file:///sdcard/v.aac", content.get("voiceUrl").getAsString());
        assertEquals(4, content.get("voiceDuration").getAsInt());
        content = JsonParser.parseString(lua.get(4)).getAsJsonObject().getAsJsonObject("content");
        assertEquals("command", content.get("messageType").getAsString());
        assertEquals("typing", content.get("name").getAsString());
        assertEquals("{}", content.get("data").getAsString());
    }

    @Test
    public void readReceiptsRecallsAndMutedConversationsAreRelayed() {
        // The app's user first sends a text to the other user, so there is a conversation for the
        // receipt and the recall to refer to.
        RongIm.sendTextMsg(3, "", "hi", "relayother" + users, "private");
        run();
        Message sent = otherSends(Conversation.ConversationType.PRIVATE, TextMessage.obtain("hi back"));
        // Long.MAX_VALUE as the time stamp covers every message sent before it.
        other.sendReadReceiptMessage(Conversation.ConversationType.PRIVATE, me, Long.MAX_VALUE);
        run();
        other.recallMessage(sent, "recalled", new RongIMClient.ResultCallback<RecallNotificationMessage>() {
            @Override
            public void onSuccess(RecallNotificationMessage notice) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        run();
        List<String> lua = lua();
        // hi back, its notification status, the receipt, the recall.
        assertEquals(4, lua.size());
        assertEquals("readReceipt", JsonParser.parseString(lua.get(2)).getAsJsonObject().getAsJsonObject("content").get("messageType").getAsString());
        assertEquals("recallMessage", JsonParser.parseString(lua.get(3)).getAsJsonObject().getAsJsonObject("content").get("messageType").getAsString());

        // Muted: the status that follows a message is "0".
        RongIm.setConversationNotificationStatus(4, "private", "relayother" + users, false);
        run();
        Cocos2dxLuaJavaBridge.calls.clear();
        otherSends(Conversation.ConversationType.PRIVATE, TextMessage.obtain("shh"));
        assertEquals("0", lua().get(1));
    }
}
