package com.ds.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import com.ds.app.ActivityLifecycleCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

/** The IM jobs as Lua calls them, on the in-memory IM client; "other" users send from a second client. */
@RunWith(RobolectricTestRunner.class)
public class RongImTest {
    private static int users;
    private ActivityController<AppActivity> controller;
    private String me;
    private String other;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        Cocos2dxLuaJavaBridge.calls.clear();
        me = "me" + ++users;
        other = "other" + users;
        RongIm.imConnect(1, me);
        assertEquals("1", lua(1));
    }

    /** Runs what is due on the main looper and answers the last value Lua function id received, or null. */
    private static String lua(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        String value = null;
        for (Pair<Integer, String> call : Cocos2dxLuaJavaBridge.calls) {
            if (call.first == id) {
                value = call.second;
            }
        }
        return value;
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private static JsonArray array(String s) {
        return JsonParser.parseString(s).getAsJsonArray();
    }

    /** A second client, signed in as user, sends text to target. */
    private static RongIMClient sendFrom(String user, Conversation.ConversationType type, String target, String text, String extra) {
        RongIMClient client = new RongIMClient(user);
        TextMessage message = TextMessage.obtain(text);
        message.setExtra(extra);
        client.sendMessage(type, target, message, null, null, new IRongCallback.ISendMessageCallback() {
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
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    private static List<Message> history(RongIMClient client, String target) {
        List<Message> list = new ArrayList<>();
        client.getHistoryMessages(Conversation.ConversationType.PRIVATE, target, -1, 10, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                list.addAll(messages);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void connectAnswersOneOrZeroAndLogoutEndsTheSession() {
        RongIm.imConnect(2, "");
        assertEquals("0", lua(2));

        RongIm.logoutIm();
        RongIm.setConversationToTop(3, "private", other, true);
        assertEquals("0", lua(3));
        RongIm.getUnReadNumAll(4);
        assertEquals("0", lua(4));
    }

    @Test
    public void sendingAnswersTheConversationBean() throws Exception {
        RongIm.setUserName("Me");
        RongIm.sendTextMsg(2, "giftMsg", "hello", other, "private");
        JsonObject text = json(lua(2));
        assertEquals(other, text.get("targetId").getAsString());
        assertEquals(me, text.get("senderUserId").getAsString());
        assertEquals("send", text.get("messageDirection").getAsString());
        assertEquals("sent", text.get("messageSendStatus").getAsString());
        assertEquals("private", text.get("conversationType").getAsString());
        assertEquals("text", text.getAsJsonObject("content").get("messageType").getAsString());
        assertEquals("giftMsg", text.getAsJsonObject("content").get("extra").getAsString());
        assertEquals("hello", text.getAsJsonObject("content").get("content").getAsString());
        assertFalse(text.get("UId").getAsString().isEmpty());

        File image = File.createTempFile("img", ".jpg");
        RongIm.sendImgMsg(3, "", image.getPath(), "file://" + image.getPath(), other, "group");
        JsonObject img = json(lua(3));
        assertEquals("sent", img.get("messageSendStatus").getAsString());
        assertEquals("group", img.get("conversationType").getAsString());
        assertEquals("file://" + image.getPath(), img.getAsJsonObject("content").get("remoteUrl").getAsString());
        assertEquals(text.get("messageId").getAsInt() + 1, img.get("messageId").getAsInt());

        RongIm.sendImgMsg(4, "", "/no/such.jpg", "/no/such.jpg", other, "private");
        assertEquals("failed", json(lua(4)).get("messageSendStatus").getAsString());
        assertEquals("图片发送失败", ShadowToast.getTextOfLatestToast());

        RongIm.sendVoiceMsg(5, "", "/tmp/v.aac", 7, other, "private");
        JsonObject voice = json(lua(5)).getAsJsonObject("content");
        assertEquals("voice", voice.get("messageType").getAsString());
        assertEquals("file:///tmp/v.aac", voice.get("voiceUrl").getAsString());
        assertEquals(7, voice.get("voiceDuration").getAsInt());

        RongIm.sendCommandMsg(6, "typing", "{}", other);
        JsonObject command = json(lua(6)).getAsJsonObject("content");
        assertEquals("command", command.get("messageType").getAsString());
        assertEquals("typing", command.get("name").getAsString());

        RongIm.insertOutgoingMsg(7, "", "draft", other, "read", "1700000000000");
        JsonObject inserted = json(lua(7));
        assertEquals("read", inserted.get("messageSendStatus").getAsString());
        assertEquals(1700000000000L, inserted.get("sentTime").getAsLong());
        RongIm.insertOutgoingMsg(8, "", "draft", other, "queued", "1700000000000");
        assertEquals("failed", json(lua(8)).get("messageSendStatus").getAsString());
    }

    @Test
    public void receivedMessagesAreListedCountedAndPagedNewestFirst() {
        for (int i = 1; i <= 3; i++) {
            sendFrom(other, Conversation.ConversationType.PRIVATE, me, "m" + i, "");
        }
        sendFrom("sys" + users, Conversation.ConversationType.SYSTEM, me, "{\"content\":\"c\"}", "notice");

        RongIm.getUnReadNumAll(2);
        assertEquals("4", lua(2));
        RongIm.getPrivateUnReadNum(3);
        assertEquals("3", lua(3));
        RongIm.getSystemUnReadNumById(4, "sys" + users);
        assertEquals("1", lua(4));
        RongIm.getConversationSystem(5, "sys" + users);
        assertEquals("system", array(lua(5)).get(0).getAsJsonObject().get("conversationType").getAsString());

        RongIm.getConversationListByPage(6, 20, 0);
        JsonArray list = array(lua(6));
        assertEquals(2, list.size());
        JsonObject chat = list.get(0).getAsJsonObject().get("conversationType").getAsString().equals("private")
                ? list.get(0).getAsJsonObject() : list.get(1).getAsJsonObject();
        assertEquals(other, chat.get("targetId").getAsString());
        assertEquals(other, chat.get("senderUserId").getAsString());
        assertEquals(3, chat.get("unreadMessageCount").getAsInt());
        assertEquals("m3", chat.getAsJsonObject("latestMessage").get("content").getAsString());

        RongIm.getHistoryMessagesFirst(7, 2, other, "private");
        JsonArray first = array(lua(7));
        assertEquals(2, first.size());
        assertEquals("m3", first.get(0).getAsJsonObject().getAsJsonObject("content").get("content").getAsString());
        assertEquals("receive", first.get(0).getAsJsonObject().get("messageDirection").getAsString());
        int oldest = first.get(1).getAsJsonObject().get("messageId").getAsInt();
        RongIm.getHistoryMessages(8, 2, other, "private", oldest);
        JsonArray older = array(lua(8));
        assertEquals(1, older.size());
        assertEquals("m1", older.get(0).getAsJsonObject().getAsJsonObject("content").get("content").getAsString());

        RongIm.cleanUnReadMsgNum(9, other, "private");
        assertEquals("1", lua(9));
        RongIm.cleanSystemUnReadMsgNum(10, "sys" + users);
        assertEquals("1", lua(10));
        RongIm.getUnReadNumAll(11);
        assertEquals("0", lua(11));
        RongIm.cleanUnReadMsgNum(12, "nobody", "private");
        assertEquals("0", lua(12));
    }

    @Test
    public void aConversationWithoutMessagesIsListedWithAnEmptySender() {
        RongIm.setConversationToTop(2, "private", other, true);
        assertEquals("1", lua(2));
        RongIm.getConversationListByPage(3, 20, 0);
        JsonObject entry = array(lua(3)).get(0).getAsJsonObject();
        assertEquals("", entry.get("senderUserId").getAsString());
        assertTrue(entry.get("isTop").getAsBoolean());
        assertEquals("", entry.getAsJsonObject("latestMessage").get("messageType").getAsString());
    }

    @Test
    public void notificationStatusAndLevelRoundTripAndMutedChatsAreNotCounted() {
        sendFrom(other, Conversation.ConversationType.PRIVATE, me, "hi", "");
        RongIm.getConversationNotificationStatus(2, "private", other);
        assertEquals("1", lua(2));
        RongIm.setConversationNotificationStatus(3, "private", other, false);
        assertEquals("1", lua(3));
        RongIm.getConversationNotificationStatus(4, "private", other);
        assertEquals("0", lua(4));
        RongIm.getPrivateUnReadNum(5);
        assertEquals("0", lua(5));
        RongIm.getUnReadNumAll(6);
        assertEquals("1", lua(6));

        for (String level : new String[]{"-1", "1", "2", "4", "5", "0"}) {
            RongIm.setConversationNotificationLevel(7, "group", "g" + users, level);
            assertEquals("1", lua(7));
            RongIm.getConversationNotificationLevel(8, "group", "g" + users);
            assertEquals(level, lua(8));
        }
        RongIm.setConversationNotificationLevel(9, "group", "g" + users, "3");
        RongIm.getConversationNotificationLevel(10, "group", "g" + users);
        assertEquals("0", lua(10));
    }

    @Test
    public void deleteRemovesMessagesAndRemoveTakesTheConversationOffTheList() {
        sendFrom(other, Conversation.ConversationType.PRIVATE, me, "a", "");
        sendFrom(other, Conversation.ConversationType.PRIVATE, me, "b", "");
        RongIm.getHistoryMessagesFirst(2, 10, other, "private");
        int newest = array(lua(2)).get(0).getAsJsonObject().get("messageId").getAsInt();

        RongIm.deleteMsg(3, newest);
        assertEquals("1", lua(3));
        RongIm.getHistoryMessagesFirst(4, 10, other, "private");
        assertEquals(1, array(lua(4)).size());

        RongIm.deleteMessages(5, "private", other);
        assertEquals("1", lua(5));
        RongIm.getHistoryMessagesFirst(6, 10, other, "private");
        assertEquals(0, array(lua(6)).size());
        RongIm.getConversationListByPage(7, 20, 0);
        assertEquals(1, array(lua(7)).size());

        RongIm.removeMessages(8, "private", other);
        assertEquals("1", lua(8));
        RongIm.getConversationListByPage(9, 20, 0);
        assertEquals(0, array(lua(9)).size());
        RongIm.removeMessages(10, "private", other);
        assertEquals("0", lua(10));
    }

    @Test
    public void aBlacklistedUserCannotWrite() {
        RongIm.addBlackList(2, other);
        assertEquals("1", lua(2));
        sendFrom(other, Conversation.ConversationType.PRIVATE, me, "spam", "");
        RongIm.getUnReadNumAll(3);
        assertEquals("0", lua(3));

        RongIm.removeBlackList(4, other);
        assertEquals("1", lua(4));
        sendFrom(other, Conversation.ConversationType.PRIVATE, me, "hi again", "");
        RongIm.getUnReadNumAll(5);
        assertEquals("1", lua(5));
    }

    @Test
    public void recallReplacesEveryCopyAndOnlyOwnMessagesCanBeRecalled() {
        RongIMClient them = sendFrom(other, Conversation.ConversationType.PRIVATE, me, "theirs", "");
        RongIm.sendTextMsg(2, "", "mine", other, "private");
        int mine = json(lua(2)).get("messageId").getAsInt();

        RongIm.recallMessage(3, "private", other, mine);
        assertEquals("" + mine, lua(3));
        assertTrue(history(them, me).get(0).getContent() instanceof RecallNotificationMessage);
        RongIm.getHistoryMessagesFirst(4, 1, other, "private");
        assertEquals("recallMessage", array(lua(4)).get(0).getAsJsonObject().getAsJsonObject("content").get("messageType").getAsString());

        RongIm.recallMessage(5, "private", other, mine - 1);
        assertEquals("", lua(5));
        RongIm.recallMessage(6, "private", "nobody", 99999);
        assertEquals("", lua(6));
        // an id the conversation never held recalls nothing, not the newest message before it
        RongIm.sendTextMsg(7, "", "kept", other, "private");
        RongIm.recallMessage(8, "private", other, mine + 50);
        assertEquals("", lua(8));
    }

    @Test
    public void readReceiptsMarkTheWritersMessagesRead() {
        RongIMClient them = sendFrom(other, Conversation.ConversationType.PRIVATE, me, "read me", "");
        RongIm.getHistoryMessagesFirst(2, 1, other, "private");
        String sentTime = array(lua(2)).get(0).getAsJsonObject().get("sentTime").getAsString();

        RongIm.sendReadReceiptMessage(3, other, sentTime);
        assertEquals("1", lua(3));
        assertEquals(Message.SentStatus.READ, history(them, me).get(0).getSentStatus());

        RongIm.sendTextMsg(4, "", "reply", other, "private");
        lua(4);
        them.sendReadReceiptMessage(Conversation.ConversationType.PRIVATE, me, Long.MAX_VALUE);
        RongIm.getHistoryMessagesFirst(5, 1, other, "private");
        assertEquals("read", array(lua(5)).get(0).getAsJsonObject().get("messageSendStatus").getAsString());
    }

    @Test
    public void chatRoomsAreJoinedWrittenToReadAndLeft() {
        String room = "room" + users;
        RongIm.joinExistChatRoom(2, room);
        assertEquals("0", lua(2));
        RongIm.sendTextMsg(3, "", "early", room, "chatroom");
        assertEquals("failed", json(lua(3)).get("messageSendStatus").getAsString());

        RongIm.joinChatRoom(4, room);
        assertEquals("1", lua(4));
        RongIm.sendTextMsg(5, "", "first", room, "chatroom");
        RongIm.sendTextMsg(6, "", "second", room, "chatroom");
        long secondTime = json(lua(6)).get("sentTime").getAsLong();
        RongIm.getChatroomHistoryMessages(7, room, 0);
        JsonArray all = array(lua(7));
        assertEquals(2, all.size());
        assertEquals("second", all.get(0).getAsJsonObject().getAsJsonObject("content").get("content").getAsString());
        RongIm.getChatroomHistoryMessages(8, room, secondTime);
        assertEquals(1, array(lua(8)).size());

        RongIm.quitChatRoom(9, room);
        assertEquals("1", lua(9));
        RongIm.quitChatRoom(10, room);
        assertEquals("0", lua(10));
        RongIm.joinExistChatRoom(11, room);
        assertEquals("1", lua(11));
    }

    @Test
    public void chatNotificationsArePostedOnlyInTheBackground() {
        NotificationManager manager = controller.get().getSystemService(NotificationManager.class);
        RongIm.sendChatNotify("Other", "hi");
        assertEquals(0, shadowOf(manager).size());

        // Set directly: the activities earlier tests left started still count as in front.
        ActivityLifecycleCallback.isFront = false;
        try {
            notifiesInTheBackground(manager);
        } finally {
            ActivityLifecycleCallback.isFront = true;
        }
    }

    private void notifiesInTheBackground(NotificationManager manager) {
        RongIm.sendChatNotify("Other", "hi");
        assertEquals(1, shadowOf(manager).size());
        assertEquals("chat", shadowOf(manager).getAllNotifications().get(0).getChannelId());
        assertTrue(manager.getNotificationChannel("chat") != null);
        assertEquals("hi", shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // IMManager (wired at the start) notifies what arrives; each earlier test's activity added its listener too.
        sendFrom(other, Conversation.ConversationType.PRIVATE, me, "x", "roomInvite");
        sendFrom("sys" + users, Conversation.ConversationType.SYSTEM, me, "{\"content\":\"\",\"title\":\"Welcome\"}", "");
        sendFrom(other, Conversation.ConversationType.SYSTEM, me, "not json", "");
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        assertEquals(3, new HashSet<>(texts).size());
        assertTrue(texts.toString(), texts.contains("[房间邀请]") && texts.contains("Welcome"));
        Notification tapped = shadowOf(manager).getAllNotifications().get(texts.indexOf("Welcome"));
        Intent opens = shadowOf(tapped.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());
    }
}
