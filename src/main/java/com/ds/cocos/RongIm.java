/*
 * Bridges Lua scripts in a Cocos2d-x game to the Rong IM client and to Android notifications. Lua
 * calls a static method with a listener handle, the method starts an asynchronous client call, and
 * the callback answers once through toCocos. The answer is either a short status string such as
 * "1" or "0", or a Gson JSON of beans. Messages are turned into beans by getMyConversationBean and
 * getMyMessageBean, which also cache each message by id in sendMessages for recallMessage to use.
 * init must run first, because replies, notifications and the settings screen all use the activity
 * it stores.
 */
package com.ds.cocos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ds.app.ActivityLifecycleCallback;
import com.ds.bean.ConversationBean;
import com.ds.bean.ConversationListBean;
import com.ds.bean.MessageBean;
import com.ds.voicesprite.R;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;

import io.rong.imlib.ChannelClient;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state and all methods are static. The object from getInstance has no fields of its own, so
 * every call behaves the same whether or not it goes through that object.
 */
public class RongIm {
    /**
     * Set by init. toCocos, both sendChatNotify overloads, getNotification and
     * goNotificationSetting read it. While it is null, toCocos drops every reply.
     */
    private static Cocos2dxActivity mContext;
    /**
     * Sender name from setUserName. It is put in front of the push text for image, text and voice
     * sends, and in front of the recall notice text.
     */
    private static String pushName;
    /**
     * Messages keyed by the decimal string of their local message id. getMyConversationBean fills
     * it as a side effect for sends, inserts and history loads, and recallMessage reads it when
     * the store lookup misses. A later message with the same id replaces the earlier entry.
     */
    private static Map<String, Message> sendMessages = new HashMap<>();
    /**
     * Lua function handle stored by setReceiveListener. It is public, so code outside this class
     * can read it.
     */
    public static int receiveListener = 0;


    private static RongIm instance = null;

    /**
     * Creates the instance on the first call. The null check is not synchronized, but the instance
     * holds no state that callers depend on.
     */
    public static RongIm getInstance() {
        if (instance == null) {
            instance = new RongIm();
        }
        return instance;
    }

    /**
     * Every reply to Lua passes through here. The call is queued to the Cocos GL thread, and there
     * the Lua function with this handle runs with the result string. Before init stores an
     * activity nothing is queued. Any exception thrown while queueing is swallowed, so in both
     * cases Lua gets no reply.
     */
    private static void toCocos(int listener, String result) {
        try {
            if (mContext != null) {
                mContext.runOnGLThread(() -> {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, result);
                });
            }
        } catch (Exception e) {
        }
    }

    public static void setUserName(String name) {
        pushName = name;
    }

    public static void init(Cocos2dxActivity activity) {
        // Must run before any method that replies to Lua or posts a notification, because all of
        // them use this activity.
        mContext = activity;
        // The channel the chat notifications are posted on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8. The id "chat" must match the channel id both
            // sendChatNotify overloads pass to their builders. High importance allows the
            // notifications to appear as heads-up alerts.
            NotificationChannel channel = new NotificationChannel("chat", activity.getString(R.string.im_chat_channel), NotificationManager.IMPORTANCE_HIGH);
            // If init runs again while the channel already exists, Android does not create a
            // second channel. It only updates the name.
            activity.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }


    public static void setReceiveListener(int listener) {
        // Replaces any handle stored earlier. No reply is sent.
        receiveListener = listener;
    }

    public static void imConnect(int listener, String token) {
        // Replies "1" once the client connects with the token and "0" on any connection error. The
        // database-opened step sends no reply.
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                toCocos(listener, "1");
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {
                toCocos(listener, "0");
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

            }
        });
    }

    public static void logoutIm() {
        // Logs the client out and sends no reply to Lua.
        RongIMClient.getInstance().logout();
    }

    //获取消息类型
    private static Conversation.ConversationType getConversationType(String type) {
        // Null becomes an empty string because a switch on a null String throws. Matching is exact
        // and case-sensitive. "group" gives GROUP, but "Group", "private", an empty string or any
        // unknown text all fall through to PRIVATE.
        if (type == null) {
            type = "";
        }
        Conversation.ConversationType conversationType;
        switch (type) {
            case "chatroom":
                conversationType = Conversation.ConversationType.CHATROOM;
                break;
            case "group":
                conversationType = Conversation.ConversationType.GROUP;
                break;
            case "system":
                conversationType = Conversation.ConversationType.SYSTEM;
                break;
            default:
                conversationType = Conversation.ConversationType.PRIVATE;
                break;
        }
        return conversationType;
    }

    //发送图片
    public static void sendImgMsg(int listener, String flutterMsgId, String localPath, String thumbPath, String targetId, String chatType) {
        Uri localUri;
        if (localPath.contains("file://")) {
            localUri = Uri.parse(localPath);
        } else {
            localUri = Uri.parse("file://" + localPath);
        }
        Uri thumbUri;
        if (thumbPath.contains("file://")) {
            thumbUri = Uri.parse(thumbPath);
        } else {
            thumbUri = Uri.parse("file://" + thumbPath);
        }
        ImageMessage msg = ImageMessage.obtain(localUri, thumbUri, true);
        // The caller's id travels in the message extra. The message bean sent back to Lua carries
        // that extra, so the reply can be matched to this request.
        msg.setExtra(flutterMsgId);
        // Push text shown on the receiving device: the user name, a full-width colon, then the
        // image placeholder.
        String title = pushName + "：[图片]";
        // pushData is null. The attach and progress events send nothing, so Lua gets one reply,
        // from either success or error.
        RongIMClient.getInstance().sendImageMessage(getConversationType(chatType), targetId, msg, title, null, new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                // A failed send still replies with the full message bean. Its sentStatus reads
                // "failed" when the client marks the message FAILED or CANCELED.
                toCocos(listener, gson.toJson(getMyConversationBean(message)));
                // Only image and voice failures also show a toast to the user. A text failure does
                // not.
                ToastUtils.show("图片发送失败");
            }

            @Override
            public void onSuccess(Message message) {
                Gson gson = new Gson();
                // The reply has the same shape as the failure reply, so Lua tells the two apart by
                // the bean's sentStatus.
                toCocos(listener, gson.toJson(getMyConversationBean(message)));
            }

            @Override
            public void onProgress(Message message, int i) {

            }
        });
    }

    //发送文本消息
    public static void sendTextMsg(int listener, String flutterMsgId, String msg, String targetId, String chatType) {
        TextMessage textMessage = TextMessage.obtain(msg);
        textMessage.setExtra(flutterMsgId);
        String content;
        // The caller's id doubles as a kind tag for the push text. A known tag picks a
        // placeholder. For example, extra "giftMsg" gives the push "<name>：[礼物]", while any other
        // id shows msg itself.
        switch (textMessage.getExtra()) {
            case "giftMsg":
                content = "[礼物]";
                break;
            case "roomInvite":
                content = "[房间邀请]";
                break;
            case "changeBg":
                content = "[切换背景]";
                break;
            case "joinGroup":
                content = "[加入公会]";
                break;
            case "pakSend":
                content = "[装扮礼物]";
                break;
            case "serviceCard":
                content = "[下单邀请]";
                break;
            default:
                content = msg;
                break;
        }
        String title = pushName + "：" + content;

        // Success and error both reply with the message bean, as in sendImgMsg, but a failure
        // shows no toast.
        RongIMClient.getInstance().sendMessage(getConversationType(chatType), targetId, textMessage, title, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                Gson gson = new Gson();
                toCocos(listener, gson.toJson(getMyConversationBean(message)));
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                toCocos(listener, gson.toJson(getMyConversationBean(message)));
            }
        });
    }

    //发送语音
    public static void sendVoiceMsg(int listener, String flutterMsgId, String voicePath, int seconds, String targetId, String chatType) {
        HQVoiceMessage msg = HQVoiceMessage.obtain(Uri.parse("file://" + voicePath), seconds);
        msg.setExtra(flutterMsgId);
        String title = pushName + "：[语音]";
        RongIMClient.getInstance().sendMessage(getConversationType(chatType), targetId, msg, title, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                Gson gson = new Gson();
                toCocos(listener, gson.toJson(getMyConversationBean(message)));
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                toCocos(listener, gson.toJson(getMyConversationBean(message)));
                ToastUtils.show("语音发送失败");
            }
        });
    }


    public static void sendCommandMsg(int listener, String name, String data, String targetId) {
        // The command bean returned to Lua carries this name and data.
        CommandMessage commandMessage = CommandMessage.obtain(name, data);
        // Always sent in a private conversation, with a fixed push text and empty pushData. No
        // extra is set. Both outcomes reply with the message bean.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, commandMessage, "一条命令消息" + "：" + "一条命令消息", "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                Gson gson = new Gson();
                toCocos(listener, gson.toJson(getMyConversationBean(message)));

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                toCocos(listener, gson.toJson(getMyConversationBean(message)));
            }
        });
    }

    public static void insertOutgoingMsg(int listener, String channelId, String text, String targetId, String sentStatus, String time) {
        TextMessage msg = TextMessage.obtain(text);
        // The channelId goes into the extra, the same slot the send methods use for the caller's
        // id.
        msg.setExtra(channelId);
        Message.SentStatus status;
        // Any status other than "sent" or "read", including "failed", is inserted as FAILED.
        // sentStatus must not be null, because a switch on null throws.
        switch (sentStatus) {
            case "sent":
                status = Message.SentStatus.SENT;
                break;
            case "read":
                status = Message.SentStatus.READ;
                break;
            default:
                status = Message.SentStatus.FAILED;
                break;
        }
        // time must be a decimal millisecond timestamp. Otherwise Long.parseLong throws before
        // anything is inserted. A failed insert replies "null" to Lua.
        RongIMClient.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, targetId, status, msg, Long.parseLong(time), new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                Gson gson = new Gson();
                // The inserted message passes through getMyConversationBean, so recallMessage can
                // find it in the cache just like a sent message.
                toCocos(listener, gson.toJson(getMyConversationBean(message)));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "null");
            }
        });
    }

    /**
     * The conversationType argument is used as the target id of a SYSTEM conversation. The reply
     * is a JSON array with at most one entry. It is "[]" when the conversation is missing, has no
     * latest message, or the lookup fails.
     */
    public static void getConversationSystem(int listener, String conversationType) {
        List<ConversationListBean> systemList = new ArrayList<>();
        final Gson gson = new Gson();
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.SYSTEM, conversationType, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                if (conversation == null) {
                    toCocos(listener, gson.toJson(systemList));
                    return;
                }
                MessageContent content = conversation.getLatestMessage();
                String messageID = "";
                // The empty messageID fills the direction slot of getMyMessageBean, so the
                // latest-message bean carries an empty direction.
                MessageBean myMessageBean = getMyMessageBean(content, messageID);
                String type = "";
                // Each type handled here is written as the client's own type name. Any other
                // conversation type leaves type empty.
                switch (conversation.getConversationType()) {
                    case PRIVATE:
                        type = Conversation.ConversationType.PRIVATE.getName();
                        break;
                    case GROUP:
                        type = Conversation.ConversationType.GROUP.getName();
                        break;
                    case CHATROOM:
                        type = Conversation.ConversationType.CHATROOM.getName();
                        break;
                    case SYSTEM:
                        type = Conversation.ConversationType.SYSTEM.getName();
                        break;
                }
                String isNotify = "0";
                // isNotify is "1" only for NOTIFY. Every other status, including do-not-disturb,
                // gives "0".
                if (conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.NOTIFY) {
                    isNotify = "1";
                } else {
                    isNotify = "0";
                }

                // The bean is null only when the conversation has no latest message content, and
                // then the entry is left out. getConversationListByPage keeps such conversations
                // with an empty bean instead.
                if (myMessageBean != null) {
                    ConversationListBean conversationList = new ConversationListBean(
                            conversation.getTargetId(),
                            conversation.getConversationTitle(),
                            conversation.getUnreadMessageCount(),
                            conversation.isTop(), conversation.getReceivedTime(),
                            conversation.getSentTime(),
                            conversation.getLatestMessageId(),
                            type,
                            conversation.getSenderUserId(),
                            isNotify,
                            myMessageBean);

                    systemList.add(conversationList);
                }

                toCocos(listener, gson.toJson(systemList));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, gson.toJson(systemList));
            }
        });

    }

    //获取聊天记录列表
    public static void getConversationListByPage(int listener, int count, int index) {
        List<ConversationListBean> conversationList = new ArrayList<>();
        final Gson gson = new Gson();
        // Fetches the whole conversation list for the three types passed at the end of this call.
        // It builds one bean per conversation, in the order the client returns them, and replies
        // once with a JSON array. A null list or an error replies "[]".
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations == null) {
                    toCocos(listener, gson.toJson(conversationList));
                    return;
                }
                for (int i = 0; i < conversations.size(); i++) {

                    // The latest message is converted with an empty direction, as in
                    // getConversationSystem.
                    MessageBean myMessageBean = getMyMessageBean(conversations.get(i).getLatestMessage(), "");

                    String type = "";
                    switch (conversations.get(i).getConversationType()) {
                        case PRIVATE:
                            type = Conversation.ConversationType.PRIVATE.getName();
                            break;
                        case GROUP:
                            type = Conversation.ConversationType.GROUP.getName();
                            break;
                        case CHATROOM:
                            type = Conversation.ConversationType.CHATROOM.getName();
                            break;
                        case SYSTEM:
                            type = Conversation.ConversationType.SYSTEM.getName();
                            break;
                    }
                    String isNotify = "0";
                    if (conversations.get(i).getNotificationStatus() == Conversation.ConversationNotificationStatus.NOTIFY) {
                        isNotify = "1";
                    } else {
                        isNotify = "0";
                    }
                    // The sender of the latest message, not the conversation target, is put into
                    // the bean's sender slot. A conversation without messages has no sender, which
                    // reads as an empty id. An empty id is only logged and the entry is still added.
                    String targetId = conversations.get(i).getSenderUserId() == null ? "" : conversations.get(i).getSenderUserId();
                    if (targetId.equals("")) {

                        Log.e("没有发送者id", targetId);
                    }
                    if (myMessageBean == null) {
                        // Conversations with no latest message stay in the list with an empty bean
                        // instead of being dropped.
                        myMessageBean = new MessageBean();
                    }

                    ConversationListBean tempBean = new ConversationListBean(
                            conversations.get(i).getTargetId(),
                            conversations.get(i).getConversationTitle(),
                            conversations.get(i).getUnreadMessageCount(),
                            conversations.get(i).isTop(), conversations.get(i).getReceivedTime(),
                            conversations.get(i).getSentTime(),
                            conversations.get(i).getLatestMessageId(),
                            type,
                            targetId,
                            isNotify,
                            myMessageBean);

                    conversationList.add(tempBean);
                }
                toCocos(listener, gson.toJson(conversationList));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

                toCocos(listener, gson.toJson(conversationList));
            }
        }, Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }

    //获取首次聊天记录
    public static void getHistoryMessagesFirst(int listener, int count, String targetId, String chatType) {
        List<ConversationBean> messageList = new ArrayList<>();
        final Gson gson = new Gson();

        // The conversation lookup only decides whether history is fetched. On success, even when
        // the conversation is null, it loads the newest count messages by passing -1, which the
        // client treats as starting from the latest message. Only a lookup error replies here,
        // with "[]".
        RongIMClient.getInstance().getConversation(getConversationType(chatType), targetId,
                new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        getHistoryMessages(listener, count, targetId, chatType, -1);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        toCocos(listener, gson.toJson(messageList));
                    }
                });
    }

    //获取聊天记录
    public static void getHistoryMessages(int listener, int count, String targetId, String chatType, int oldestMessageId) {
        List<ConversationBean> messageList = new ArrayList<>();
        final Gson gson = new Gson();
        // Loads up to count messages older than oldestMessageId. Lua pages back by passing the
        // smallest messageId from its previous reply. Messages with null content give no bean and
        // are skipped, so the array can be shorter than count while older history still exists.
        RongIMClient.getInstance().getHistoryMessages(getConversationType(chatType), targetId, oldestMessageId, count, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {

                if (messages == null) {
                    toCocos(listener, gson.toJson(messageList));
                    return;
                }
                for (int i = 0; i < messages.size(); i++) {
                    // Each converted message is also cached in sendMessages, so recallMessage can
                    // fall back to it later.
                    ConversationBean conversationBean = getMyConversationBean(messages.get(i));

                    if (conversationBean != null) {
                        messageList.add(conversationBean);
                    }
                }

                toCocos(listener, gson.toJson(messageList));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, gson.toJson(messageList));
            }
        });
    }

    //置顶消息
    public static void setConversationToTop(int listener, String chatType, String targetId, boolean isTop) {
        RongIMClient.getInstance().setConversationToTop(getConversationType(chatType), targetId, isTop, new RongIMClient.ResultCallback<Boolean>() {
            // Replies "1" on success and "0" on error, whatever Boolean the client passes back.
            @Override
            public void onSuccess(Boolean aBoolean) {
                toCocos(listener, "1");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "0");
            }
        });
    }

    //免打扰设置，true 为开启通知
    public static void setConversationNotificationStatus(int listener, String chatType, String targetId, boolean doNotDisturb) {
        Conversation.ConversationNotificationStatus status;
        if (doNotDisturb) {
            status = Conversation.ConversationNotificationStatus.NOTIFY;
        } else {
            status = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        }

        // Replies "1" or "0". The status the client echoes back is not passed on to Lua.
        RongIMClient.getInstance().setConversationNotificationStatus(getConversationType(chatType), targetId, status, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                toCocos(listener, "1");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "0");
            }
        });
    }

    //获取免打扰状态
    public static void getConversationNotificationStatus(int listener, String chatType, String targetId) {
        RongIMClient.getInstance().getConversationNotificationStatus(getConversationType(chatType), targetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                // Replies "0" for do-not-disturb, "1" for notify and "-1" on error. Any other
                // status sends no reply, so the Lua callback is never called.
                if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                    toCocos(listener, "0");
                } else if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.NOTIFY) {
                    toCocos(listener, "1");
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "-1");
            }
        });
    }

    //设置红点通知模式
    public static void setConversationNotificationLevel(int listener, String chatType, String targetId, String level) {
        IRongCoreEnum.PushNotificationLevel pushNotificationLevel;
        // Lua passes a numeric code as a string: "-1" all messages, "1" mentions, "2" mentions of
        // users, "4" mention-all, "5" blocked. Any other code, such as "0" or "3", sets DEFAULT.
        // level must not be null.
        if (level.equals("-1")) {
            pushNotificationLevel = IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE;
        } else if (level.equals("1")) {
            pushNotificationLevel = IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_MENTION;
        } else if (level.equals("2")) {
            pushNotificationLevel = IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_MENTION_USERS;
        } else if (level.equals("4")) {
            pushNotificationLevel = IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_MENTION_ALL;
        } else if (level.equals("5")) {
            pushNotificationLevel = IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED;
        } else {
            pushNotificationLevel = IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_DEFAULT;
        }
        // This goes through ChannelClient and the core callback types rather than RongIMClient. It
        // replies "1" or "0".
        ChannelClient.getInstance().setConversationNotificationLevel(getConversationType(chatType), targetId, pushNotificationLevel, new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                toCocos(listener, "1");
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                toCocos(listener, "0");
            }
        });
    }

    //获取会话红点通知模式
    public static void getConversationNotificationLevel(int listener, String chatType, String targetId) {
        ChannelClient.getInstance().getConversationNotificationLevel(getConversationType(chatType), targetId, new IRongCoreCallback.ResultCallback<IRongCoreEnum.PushNotificationLevel>() {
            @Override
            public void onSuccess(IRongCoreEnum.PushNotificationLevel pushNotificationLevel) {
                // The reverse of the codes in setConversationNotificationLevel. DEFAULT and errors
                // both reply "0". So a level set with "3" reads back as "0", and Lua cannot tell
                // the default level from a failed query.
                if (pushNotificationLevel == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED) {
                    toCocos(listener, "5");
                } else if (pushNotificationLevel == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_MENTION_ALL) {
                    toCocos(listener, "4");
                } else if (pushNotificationLevel == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_MENTION_USERS) {
                    toCocos(listener, "2");
                } else if (pushNotificationLevel == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_MENTION) {
                    toCocos(listener, "1");
                } else if (pushNotificationLevel == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE) {
                    toCocos(listener, "-1");
                } else {
                    toCocos(listener, "0");
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                toCocos(listener, "0");
            }
        });
    }

    //获取未读消息
    public static void getUnReadNumAll(int listener) {
        // Total across all conversations, sent as a decimal string without clamping. The two
        // per-type counts below clamp negative values to zero.
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                // A failed count query replies "0" to Lua.
                toCocos(listener, integer.toString());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "0");
            }
        });
    }


    //获取指定用户系统消息未读
    public static void getSystemUnReadNumById(int listener, String targetId) {
        RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.SYSTEM, targetId, new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                // A negative count from the client is reported as "0".
                if (integer < 0) {
                    integer = 0;
                }
                toCocos(listener, integer.toString());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "0");
            }
        });
    }


    public static void getPrivateUnReadNum(int listener) {
        // Sums unread messages over private and group conversations only, so system and chatroom
        // counts are left out.
        Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP};
        RongIMClient.getInstance().getUnreadCount(conversationTypes, false, new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                if (integer < 0) {
                    integer = 0;
                }
                toCocos(listener, integer.toString());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "0");
            }
        });
    }

    //清空未读数量
    public static void cleanUnReadMsgNum(int listener, String targetId, String chatType) {
        // Marks the conversation's messages as read. Replies "1" only when the client reports
        // true, and "0" for false or an error.
        RongIMClient.getInstance().clearMessagesUnreadStatus(getConversationType(chatType), targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                toCocos(listener, aBoolean ? "1" : "0");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "0");
            }
        });
    }

    //清空系统消息未读数量
    public static void cleanSystemUnReadMsgNum(int listener, String targetId) {

        // Same as cleanUnReadMsgNum, with the type fixed to SYSTEM.
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                toCocos(listener, aBoolean ? "1" : "0");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "0");
            }
        });
    }


    //发送已读
    public static void sendReadReceiptMessage(int listener, String targetId, String sentTime) {
        // The receipt call takes no callback, so "1" is sent at once whatever happens to the
        // receipt. The conversation is always private. sentTime must be a decimal millisecond
        // timestamp; any other value throws before the receipt is sent and before any reply.
        RongIMClient.getInstance().sendReadReceiptMessage(Conversation.ConversationType.PRIVATE, targetId, Long.parseLong(sentTime));
        toCocos(listener, "1");
    }

    //删除所有消息记录
    public static void deleteMessages(int listener, String chatType, String targetId) {
        // Deletes every stored message in the conversation. Replies "1" only when the client
        // reports true.
        RongIMClient.getInstance().deleteMessages(getConversationType(chatType), targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                toCocos(listener, aBoolean ? "1" : "0");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "0");
            }
        });
    }

    //删除消息列表
    public static void removeMessages(int listener, String chatType, String targetId) {
        // Removes the conversation itself from the list through removeConversation, unlike
        // deleteMessages above, which clears its messages. Replies the same way as deleteMessages.
        RongIMClient.getInstance().removeConversation(getConversationType(chatType), targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                toCocos(listener, aBoolean ? "1" : "0");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "0");
            }
        });
    }

    //加入黑名单
    public static void addBlackList(int listener, String userId) {
        // Replies "1" or "0" for the blacklist change.
        RongIMClient.getInstance().addToBlacklist(userId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                toCocos(listener, "1");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "0");
            }
        });
    }

    //移除黑名单
    public static void removeBlackList(int listener, String targetId) {
        RongIMClient.getInstance().removeFromBlacklist(targetId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                toCocos(listener, "1");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "0");
                // The failed removal is also logged with its error code.
                Log.e("FlutterChannelIMLib", "" + errorCode);
            }
        });
    }

    //消息撤回
    public static void recallMessage(int listener, String chatType, String targetId, int sentMessageId) {

        // Asking for one message older than sentMessageId + 1 returns that message itself when it
        // is still stored. For example, id 42 queries older than 43 with count 1 and gets message
        // 42. If 42 is gone, the client may return 41, which the id check below rejects.
        RongIMClient.getInstance().getHistoryMessages(getConversationType(chatType), targetId, sentMessageId + 1, 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                Message message;
                // When the store doesn't hold it (nothing, or an older message when it is gone),
                // this falls back to the copy cached by getMyConversationBean. If that is also
                // missing, Lua gets an empty string, the same reply as a failed recall. A failed
                // lookup replies "0" instead, and only success replies with the id.
                if (messages == null || messages.size() <= 0 || messages.get(0).getMessageId() != sentMessageId) {
                    message = sendMessages.get(String.valueOf(sentMessageId));
                    if (message == null) {
                        toCocos(listener, "");
                        return;
                    }
                } else {
                    message = messages.get(0);
                }
                // The recall notice is the user name followed by a fixed phrase. On success Lua
                // gets the recalled id as a string, for example "42".
                RongIMClient.getInstance().recallMessage(message, pushName + "撤回了一条消息", new RongIMClient.ResultCallback<RecallNotificationMessage>() {
                    @Override
                    public void onSuccess(RecallNotificationMessage recallNotificationMessage) {
                        toCocos(listener, "" + sentMessageId);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        toCocos(listener, "");
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Only a failed store lookup replies "0". Every other failure replies with an
                // empty string.
                toCocos(listener, "0");
            }
        });

    }

    //IM自带加入多人聊天室

    public static void joinExistChatRoom(int listener, String channelId) {
        // Joins a chat room only if it already exists. 50 is the number of recent messages the
        // client pulls on entry. Replies "1" or "0".
        RongIMClient.getInstance().joinExistChatRoom(channelId, 50, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                toCocos(listener, "1");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "0");
            }
        });
    }


    public static void joinChatRoom(int listener, String channelId) {
        // Same as joinExistChatRoom but through joinChatRoom, which also works when the room does
        // not exist yet.
        RongIMClient.getInstance().joinChatRoom(channelId, 50, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                toCocos(listener, "1");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "0");
            }
        });
    }

    //IM自带退出多人聊天室
    public static void quitChatRoom(int listener, String chatRoomId) {
        // Leaves the chat room and replies "1" or "0".
        RongIMClient.getInstance().quitChatRoom(chatRoomId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                toCocos(listener, "1");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "0");

            }
        });
    }

    //IM自带获取聊天记录
    public static void getChatroomHistoryMessages(int listener, String channelId, long timeStamp) {
        List<ConversationBean> messageList = new ArrayList<>();
        final Gson gson = new Gson();
        // Fetches up to 10 messages from timeStamp going back in time, newest first, so the next
        // page starts from the oldest sentTime in this reply. Only the list is forwarded, not the
        // sync time the client also returns. Null beans are skipped as in getHistoryMessages.
        RongIMClient.getInstance().getChatroomHistoryMessages(channelId, timeStamp, 10, RongIMClient.TimestampOrder.RC_TIMESTAMP_DESC, new IRongCallback.IChatRoomHistoryMessageCallback() {
            @Override
            public void onSuccess(List<Message> list, long l) {
                if (list == null) {
                    toCocos(listener, gson.toJson(messageList));
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    ConversationBean conversationBean = getMyConversationBean(list.get(i));
                    if (conversationBean != null) {
                        messageList.add(conversationBean);
                    }
                }
                toCocos(listener, gson.toJson(messageList));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, gson.toJson(messageList));
            }
        });
    }

    //删除单条消息
    public static void deleteMsg(int listener, int messageId) {
        final int[] messageIds = {messageId};
        // Deletes one message by its local id. Any successful callback replies "1", even when the
        // client reports false, unlike deleteMessages.
        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                toCocos(listener, "1");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(listener, "0");
            }
        });
    }

    //检测通知权限
    public static void getNotification(int listener) {
        // Checks whether notifications are enabled for the whole app, not only the "chat" channel.
        // Replies "1" or "0" right away through the GL thread.
        NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
        boolean isOpened = manager.areNotificationsEnabled();
        toCocos(listener, isOpened ? "1" : "0");
    }

    public static void goNotificationSetting() {
        Intent localIntent;
        // Android 8 and later open the app's own notification page, found by the package-name
        // extra. Older versions open the app details page through a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            localIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
        } else {
            localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        }
        // Started from the stored activity, so no new-task flag is needed.
        mContext.startActivity(localIntent);
    }

    /**
     * Shared by both sendChatNotify overloads and increased after each post. Every notification
     * gets a new id, so none replaces an earlier one.
     */
    private static int notifyId = 1;

    public static void sendChatNotify(String title, String content) {
        // Posts only while ActivityLifecycleCallback.isFront is false; otherwise the call does
        // nothing. This overload sets no content intent and uses the launcher mipmap for both
        // icons, unlike the Message overload.
        if (!ActivityLifecycleCallback.isFront) {
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelID = "chat";
            NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext, channelID)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setNumber(1);

            Notification notification = nb.build();

            mNotificationManager.notify(notifyId, notification);
            notifyId++;
        }
    }

    public static void sendChatNotify(Message message) {
        // Builds the notification text from the message and posts only in the background when that
        // text is non-empty. Chatroom messages, and any content type not handled below, produce no
        // text and so no notification.
        if (!ActivityLifecycleCallback.isFront) {
            String text = "";
            if (message.getConversationType() == Conversation.ConversationType.SYSTEM) {
                if (message.getContent() instanceof TextMessage) {
                    String s = ((TextMessage) message.getContent()).getContent();
                    try {
                        // System text messages carry a JSON body. "content" is shown, or "title"
                        // when content is empty. A body that is not JSON, or that lacks a key it
                        // needs, throws JSONException. The exception is printed, text stays empty,
                        // and nothing is posted.
                        JSONObject jsonObject = new JSONObject(s);
                        text = jsonObject.getString("content");
                        if (text.isEmpty()) {
                            text = jsonObject.getString("title");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (message.getConversationType() == Conversation.ConversationType.GROUP) {
                if (message.getContent() instanceof TextMessage) {
                    // Only the join-group tag produces text for a group message. Every other group
                    // message is silent.
                    if ("joinGroup".equals(((TextMessage) message.getContent()).getExtra())) {
                        text = "新人报道，欢迎入会！";
                    }
                }
            } else if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                if (message.getContent() instanceof TextMessage) {
                    // Known extra tags pick placeholders. Any other tag, including giftMsg or
                    // changeBg, which sendTextMsg does map, falls through to the raw text content.
                    if (((TextMessage) message.getContent()).getExtra() != null) {
                        if (((TextMessage) message.getContent()).getExtra().equals("roomInvite")) {
                            text = "[房间邀请]";
                        } else if (((TextMessage) message.getContent()).getExtra().equals("pakSend")) {
                            text = "[装扮礼物]";
                        } else if (((TextMessage) message.getContent()).getExtra().equals("serviceCard")) {
                            text = "[下单邀请]";
                        } else {
                            text = ((TextMessage) message.getContent()).getContent();
                        }
                    } else {
                        text = ((TextMessage) message.getContent()).getContent();
                    }

                } else if (message.getContent() instanceof ImageMessage) {
                    text = "[图片]";
                } else if (message.getContent() instanceof HQVoiceMessage) {
                    text = "[语音]";
                }
            }
            // text becomes null when a text message has null content. Null and empty text both end
            // here without posting.
            if (text == null) {
                return;
            }
            if (text.isEmpty()) {
                return;
            }
            try {
                Intent intent = new Intent(mContext, AppActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
                // PendingIntent, and each new one updates it. Every tap opens AppActivity.
                // Android 12 and later refuse a PendingIntent that does not say it is immutable.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // On Android 8 and later, a notification only shows if the "chat" channel exists
                // (init makes it).
                String channelID = "chat";
                // The title is a fixed app name, not the sender. The icons come from drawable
                // resources, while the other overload uses mipmaps.
                NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext, channelID)
                        .setContentTitle("小戏精")
                        .setContentText(text)
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.icon58)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher))
                        .setAutoCancel(true)
                        .setNumber(1);

                Notification notification = nb.build();
                mNotificationManager.notify(notifyId, notification);
                notifyId++;
            } catch (Exception e) {
                // Any exception while building or posting is printed and dropped, so no
                // notification appears.
                e.printStackTrace();
            }
        }
    }

    //获取内容
    private static MessageBean getMyMessageBean(MessageContent mc, String direction) {
        // Maps one content object to the bean shape Lua expects. Each branch turns a null extra,
        // URI or text into an empty string. Null content returns null, which callers treat as
        // having no bean. Any other content type becomes a bean with an empty extra and a fixed
        // placeholder text.
        MessageBean msgBean = null;
        if (mc instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) mc;
            String extra = textMessage.getExtra() == null ? "" : textMessage.getExtra();
            msgBean = new MessageBean(extra, textMessage.getContent() != null ? textMessage.getContent() : "", direction);

        } else if (mc instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) mc;
            String extra = imageMessage.getExtra() == null ? "" : imageMessage.getExtra();
            String remoteUri = imageMessage.getRemoteUri() == null ? "" : imageMessage.getRemoteUri().toString();
            String thumUri = imageMessage.getThumUri() == null ? "" : imageMessage.getThumUri().toString();
            String localUri = imageMessage.getLocalUri() != null ? imageMessage.getLocalUri().toString() : "";

            msgBean = new MessageBean(extra, remoteUri, localUri, thumUri, direction);

        } else if (mc instanceof HQVoiceMessage) {

            HQVoiceMessage hqVoiceMessage = (HQVoiceMessage) mc;
            
            String extra = hqVoiceMessage.getExtra() == null ? "" : hqVoiceMessage.getExtra();

            // Voice uses the local path first, then the remote media URL, then an empty string.
            // The duration is passed through unchanged.
            msgBean = new MessageBean(extra,hqVoiceMessage.getLocalPath() != null ? hqVoiceMessage.getLocalPath().toString() : hqVoiceMessage.getMediaUrl() != null ? hqVoiceMessage.getMediaUrl().toString() : "" , hqVoiceMessage.getDuration(), direction);

        } else if (mc instanceof CommandMessage) {
            CommandMessage msg = (CommandMessage) mc;
            // Command beans use the constructor that takes a leading int, here 1, with the name
            // and data passed unchanged.
            msgBean = new MessageBean(1, msg.getName(), msg.getData(), direction);
        } else if (mc instanceof RecallNotificationMessage) {
            // A recalled message keeps only its direction.
            msgBean = new MessageBean(direction);
        } else {
            if (mc == null) {
                return null;
            }
            msgBean = new MessageBean("", "未知消息", direction);
        }

        return msgBean;
    }


    //获取收发状态文字
    private static ConversationBean getMyConversationBean(Message message) {
        ConversationBean conversationBean = null;
        // The message is cached under its id before anything else. So even a message whose content
        // gives no bean can still be found later by recallMessage.
        sendMessages.put(String.valueOf(message.getMessageId()), message);
        String sentStatus = "";
        // READ maps to "read", SENT to "sent", and FAILED and CANCELED both to "failed". Any other
        // status leaves sentStatus empty.
        if (message.getSentStatus() == Message.SentStatus.READ) {
            sentStatus = "read";
        } else if (message.getSentStatus() == Message.SentStatus.SENT) {
            sentStatus = "sent";
        } else if (message.getSentStatus() == Message.SentStatus.FAILED || message.getSentStatus() == Message.SentStatus.CANCELED) {
            sentStatus = "failed";
        }
        // Anything that is not RECEIVE counts as "send".
        String direction = message.getMessageDirection() == Message.MessageDirection.RECEIVE ? "receive" : "send";
        String senderUserId = message.getSenderUserId() == null ? "" : message.getSenderUserId();
        String chatType = "";
        // Types outside these four give an empty chatType.
        switch (message.getConversationType()) {
            case PRIVATE:
                chatType = Conversation.ConversationType.PRIVATE.getName();
                break;
            case GROUP:
                chatType = Conversation.ConversationType.GROUP.getName();
                break;
            case CHATROOM:
                chatType = Conversation.ConversationType.CHATROOM.getName();
                break;
            case SYSTEM:
                chatType = Conversation.ConversationType.SYSTEM.getName();
                break;
        }

        // The message bean carries the direction computed here, whereas the conversation-list
        // callers pass an empty one.
        MessageBean msgBean = getMyMessageBean(message.getContent(), direction);
        if (msgBean != null) {
            // Null only when the message content is null. The last two constructor arguments are
            // always 0 here.
            conversationBean = new ConversationBean(
                    message.getTargetId(),
                    message.getMessageId(),
                    message.getUId() != null ? message.getUId() : "",
                    message.getReceivedTime(),
                    message.getSentTime(),
                    message.getReadTime(),
                    direction,
                    sentStatus,
                    senderUserId,
                    chatType,
                    msgBean,
                    0, 0);
        }
        return conversationBean;
    }


}
