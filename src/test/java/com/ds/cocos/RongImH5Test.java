package com.ds.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** The page's IM calls, made on its "cocos" interface as the page makes them; "other" writes from a second client. */
@RunWith(RobolectricTestRunner.class)
public class RongImH5Test {
    private static int users;
    private WebView web;
    private JsToAndroidInterface page;
    private String me;
    private String other;
    private String seen;
    private final List<PutObjectRequest> uploads = new ArrayList<>();

    @Before
    public void setUp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        web = (WebView) WebViewCocos.getInstance().getChildAt(0);
        page = (JsToAndroidInterface) shadowOf(web).getJavascriptInterface("cocos");
        me = "h5me" + ++users;
        other = "h5other" + users;
        RongIm.imConnect(1, me);
        RongImH5.setUserName("Me");
        replies();
    }

    @After
    public void noOss() throws ReflectiveOperationException {
        oss().set(null, null);
    }

    private static Field oss() throws NoSuchFieldException {
        Field field = AliOss.class.getDeclaredField("oss");
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs the main looper a task at a time and answers the page's replies (not the IM relay's),
     * as JSON, in order, including one given at once on the calling thread.
     */
    private List<JsonObject> replies() {
        List<JsonObject> out = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.equals(seen) && (url.startsWith("javascript:sendH5Message(") || url.startsWith("javascript:sendMessageHistory("))) {
                seen = url;
                String body = url.substring(url.indexOf("('") + 2, url.length() - 2).replace("\\\\", "\\");
                out.add(body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
            }
            if (main.isIdle()) {
                return out;
            }
            main.runOneTask();
        }
    }

    private JsonObject reply() {
        List<JsonObject> all = replies();
        assertEquals(all.toString(), 1, all.size());
        return all.get(0);
    }

    /** Another user's client sends text to me. */
    private void otherSends(Conversation.ConversationType type, String text) {
        new RongIMClient(other).sendMessage(type, me, TextMessage.obtain(text), null, null, new IRongCallback.ISendMessageCallback() {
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
        replies();
    }

    @Test
    public void theStartedPageSendsTextAndGetsTheSentMessage() {
        page.sendTextMsg("", "hello", other, "private");
        JsonObject reply = reply();
        assertEquals(19099, reply.get("tid").getAsInt());
        JsonObject data = reply.getAsJsonObject("data");
        assertEquals(other, data.get("targetId").getAsString());
        assertEquals("sent", data.get("messageSendStatus").getAsString());
        assertEquals("send", data.get("messageDirection").getAsString());
        assertEquals("hello", data.getAsJsonObject("content").get("content").getAsString());
    }

    @Test
    public void aRefusedSendIsAnsweredWithTheFailedMessage() {
        // other blacklists me: my text is refused, and the page still gets it, marked failed.
        RongIMClient client = new RongIMClient(other);
        client.addToBlacklist(me, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        replies();
        page.sendTextMsg("", "hello", other, "private");
        JsonObject data = reply().getAsJsonObject("data");
        assertEquals("failed", data.get("messageSendStatus").getAsString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mediaIsUploadedFirstThenSentAsTextWithItsAddresses() throws ReflectiveOperationException {
        // Without a storage client nothing is sent: only a toast.
        page.sendImgMsg("imgMsg", "chat/a.jpg", "/sdcard/a.jpg", other, "private");
        assertTrue(replies().isEmpty());
        assertEquals("聊天服务器链接失败~", ShadowToast.getTextOfLatestToast());

        // A storage client that stores every object.
        oss().set(null, Proxy.newProxyInstance(OSS.class.getClassLoader(), new Class<?>[]{OSS.class}, (proxy, method, args) -> {
            if (method.getName().equals("asyncPutObject")) {
                uploads.add((PutObjectRequest) args[0]);
                ((OSSCompletedCallback<PutObjectRequest, PutObjectResult>) args[1]).onSuccess((PutObjectRequest) args[0], null);
            }
            return null;
        }));
        page.sendImgMsg("imgMsg", "chat/a.jpg", "/sdcard/a.jpg", other, "private");
        JsonObject content = reply().getAsJsonObject("data").getAsJsonObject("content");
        assertEquals("imgMsg", content.get("extra").getAsString());
        JsonObject sent = content.getAsJsonObject("content1");
        assertEquals("chat/a.jpg", sent.get("objectName").getAsString());
        assertEquals("/sdcard/a.jpg", sent.get("localUrl").getAsString());
        assertEquals("Success", sent.get("status").getAsString());

        page.sendVoiceMsg("voiceMsg", "chat/v.aac", "/sdcard/v.aac", 7, other, "private");
        assertEquals(7, reply().getAsJsonObject("data").getAsJsonObject("content").getAsJsonObject("content1").get("voiceDuration").getAsInt());

        page.sendVideoMsg("videoMsg", "chat/c.jpg", "/sdcard/c.jpg", "chat/v.mp4", "/sdcard/v.mp4", other, "private");
        sent = reply().getAsJsonObject("data").getAsJsonObject("content").getAsJsonObject("content1");
        assertEquals("chat/c.jpg", sent.get("imgurl").getAsString());
        assertEquals("chat/v.mp4", sent.get("mediaurl").getAsString());
        assertEquals("/sdcard/v.mp4", sent.get("medialocalurl").getAsString());
        // The cover, then the video, each to its object name.
        assertEquals("chat/v.mp4", uploads.get(uploads.size() - 1).getObjectKey());
        assertEquals("chat/c.jpg", uploads.get(uploads.size() - 2).getObjectKey());
    }

    @Test
    public void listsHistoryAndUnreadFollowTheConversations() {
        otherSends(Conversation.ConversationType.PRIVATE, "one");
        otherSends(Conversation.ConversationType.PRIVATE, "two");
        otherSends(Conversation.ConversationType.PRIVATE, "three");

        page.getUnReadNumAll();
        assertEquals("3", reply().get("data").getAsString());
        page.getConversationListByPage(20, 0);
        JsonObject listed = reply().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(other, listed.get("targetId").getAsString());
        assertEquals("three", listed.getAsJsonObject("latestMessage").get("content").getAsString());

        // Each message goes to the page on its own, with its place in what was fetched.
        page.getHistoryMessagesFirst(2, other, "private");
        JsonObject last = reply();
        assertEquals("two", last.getAsJsonObject("content").get("content").getAsString());
        assertEquals(1, last.get("nowCount").getAsInt());
        assertEquals(2, last.get("maxCount").getAsInt());
        page.getHistoryMessages(5, other, "private", last.get("messageId").getAsInt());
        assertEquals("one", reply().getAsJsonObject("content").get("content").getAsString());
        page.getHistoryMessages(5, other, "private", 1);
        assertEquals(0, reply().size());

        page.cleanUnReadMsgNum(other, "private");
        assertEquals("1", reply().get("data").getAsString());
        page.getUnReadNumAll();
        assertEquals("0", reply().get("data").getAsString());
        page.cleanUnReadMsgNum("nobody", "private");
        assertEquals("0", reply().get("data").getAsString());
    }

    @Test
    public void theSystemConversationIsAnsweredAsAListOfNoneOrOne() {
        page.getConversationSystem(other);
        JsonObject reply = reply();
        assertEquals(19103, reply.get("tid").getAsInt());
        assertEquals(0, reply.getAsJsonArray("data").size());

        otherSends(Conversation.ConversationType.SYSTEM, "{\"title\":\"Welcome\"}");
        page.getConversationSystem(other);
        JsonObject system = reply().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("system", system.get("conversationType").getAsString());
        assertEquals(1, system.get("unreadMessageCount").getAsInt());
    }

    @Test
    public void conversationSettingsAnswerOneOrZero() {
        otherSends(Conversation.ConversationType.PRIVATE, "hi");
        page.setConversationToTop("private", other, true);
        assertEquals("{\"data\":\"1\",\"tid\":19104}", reply().toString());
        page.setConversationNotificationStatus("private", other, false);
        assertEquals("{\"data\":\"1\",\"tid\":19105}", reply().toString());
        page.getConversationListByPage(20, 0);
        JsonObject listed = reply().getAsJsonArray("data").get(0).getAsJsonObject();
        assertTrue(listed.get("isTop").getAsBoolean());
        assertEquals("0", listed.get("conversationStatus").getAsString());

        page.sendReadReceiptMessage(other, "99999999999999");
        assertEquals("{\"data\":\"1\",\"tid\":19108}", reply().toString());
        page.addBlackList(other);
        assertEquals("{\"data\":\"1\",\"tid\":19111}", reply().toString());
        page.removeBlackList(other);
        assertEquals("{\"data\":\"1\",\"tid\":19112}", reply().toString());
        page.removeMessages("private", other);
        assertEquals("{\"data\":\"1\",\"tid\":19110}", reply().toString());
        page.removeMessages("private", other);
        assertEquals("{\"data\":\"0\",\"tid\":19110}", reply().toString());
        page.deleteMessages("private", other);
        assertEquals("{\"data\":\"1\",\"tid\":19109}", reply().toString());
        page.getHistoryMessagesFirst(5, other, "private");
        assertEquals(0, reply().size());

        // Signed out, every call is answered "0".
        RongIm.logoutIm();
        replies();
        page.addBlackList(other);
        assertEquals("{\"data\":\"0\",\"tid\":19111}", reply().toString());
        page.deleteMsg(1);
        assertEquals("{\"data\":\"0\",\"tid\":19118}", reply().toString());
    }

    @Test
    public void recallTakesBackOnlyTheMessageNamed() {
        page.sendTextMsg("", "first", other, "private");
        int first = reply().getAsJsonObject("data").get("messageId").getAsInt();
        page.sendTextMsg("", "second", other, "private");
        int second = reply().getAsJsonObject("data").get("messageId").getAsInt();

        page.deleteMsg(second);
        assertEquals("{\"data\":\"1\",\"tid\":19118}", reply().toString());
        // The deleted message is still known from its send: it is the one recalled, not "first".
        page.recallMessage("private", other, second);
        assertEquals("\"" + second + "\"", reply().get("data").toString());
        page.getHistoryMessagesFirst(5, other, "private");
        assertEquals("first", reply().getAsJsonObject("content").get("content").getAsString());

        // An id never seen can't be recalled.
        page.recallMessage("private", other, 99);
        assertEquals("{\"data\":\"0\",\"tid\":19113}", reply().toString());
        page.recallMessage("private", other, first);
        assertEquals("\"" + first + "\"", reply().get("data").toString());
    }
}
