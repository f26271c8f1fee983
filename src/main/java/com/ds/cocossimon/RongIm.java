/*
 * Bridges Lua scripts in a Cocos2d-x game to the RongIMClient and ChannelClient IM SDKs and to
 * Android system notifications. Lua calls the static methods with a Lua function handle; each
 * method starts an asynchronous SDK request, and the SDK callback reports back through toCocos,
 * which posts a single string onto the GL thread. Results are either short flag strings such as
 * "1", "0" or "-1", or Gson JSON built from ConversationBean, ConversationListBean and MessageBean
 * objects produced by getMyConversationBean and getMyMessageBean. All state is static and shared:
 * init must supply the activity before any result can reach Lua or a notification can be shown,
 * pushName is folded into push texts and the recall notice, and every message converted to a bean
 * is cached in sendMessages, which recallMessage falls back on.
 */
package com.ds.cocossimon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
 * Every operation is a static method, so callers use the class directly; the object from
 * getInstance holds no state of its own.
 */
public class RongIm {
    /**
     * Created lazily by getInstance on first call; none of the methods below read it.
     */
    private static RongIm instance;

    /**
     * Activity set by init; toCocos, the notification methods and the settings shortcut all go
     * through it, so nothing reaches Lua before init runs.
     */
    private static Cocos2dxActivity mContext;

    /**
     * Id for the next system notification, shared by both sendChatNotify overloads; it grows after
     * each post so a new notification never replaces an earlier one.
     */
    private static int notifyId = 1;

    /**
     * Sender display name prefixed to every push text and to the recall notice; until setUserName
     * runs it is null, and string concatenation then writes the word "null" into those texts.
     */
    private static String pushName;

    /**
     * Cache keyed by the decimal string of a message id, filled by getMyConversationBean for every
     * message it converts (sent, inserted or loaded from history); a later entry with the same id
     * replaces the earlier one.
     */
    private static Map<String, Message> sendMessages = new HashMap<>();

    public static RongIm getInstance() {
        if (instance == null) {
            instance = new RongIm();
        }
        return instance;
    }

    //回cocos
    private static void toCocos(final int luaFunction, final String msg) {
        // Delivers one string result to a Lua callback. When init has not run, mContext is null
        // and the result is dropped with no call at all; an exception thrown while posting is
        // swallowed, so Lua likewise gets no answer in that case.
        try {
            if (mContext != null) {
                // SDK callbacks arrive on SDK threads, while Lua functions may only be invoked on
                // the Cocos GL thread, so the call is queued there instead of run in place.
                mContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunction, msg);
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    //-------------------------------------setter-------------------------------------------------

    //初始化
    public static void init(Cocos2dxActivity activity) {
        // Must be called before any other method whose result should reach Lua, since toCocos and
        // the notification code read mContext.
        mContext = activity;
    }

    //设置用户名字
    public static void setUserName(String name) {
        // Takes effect for messages sent after this call; push texts built earlier keep the old
        // name.
        RongIm.pushName = name;
    }

    //设置消息监听的luaFunction
    public static int receiveListener = 0;

    /**
     * Stores the Lua handle in the public receiveListener field; the field starts at 0.
     */
    public static void setReceiveListener(int luaFunction) {
        receiveListener = luaFunction;
    }
    //--------------------------------------------------------------------------------------------

    //------------------------------------连接＆断开连接-------------------------------------------
    public static void imConnect(final int luaFunction, String token) {
        // Connects with the given token and tells Lua "1" on success or "0" on any connection
        // error; the returned user id is not passed on.
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            /**
             * 连接成功
             */
            @Override
            public void onSuccess(String userId) {
                toCocos(luaFunction, "1");
            }

            /**
             * 连接失败
             */
            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                toCocos(luaFunction, "0");
            }

            // Database-open progress is ignored; Lua only learns the final connect outcome.
            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
            }
        });
    }

    public static void logoutIm() {
        // Logs out of the IM service; Lua gets no result for this call.
        RongIMClient.getInstance().logout();
    }

    //--------------------------------------------------------------------------------------------
    private static Conversation.ConversationType getConversationType(String type) {
        // Maps the Lua type string to an SDK conversation type: "system", "group" and "chatroom"
        // map to their types, while null, "" and any other string fall back to PRIVATE. For
        // example "group" gives GROUP, and "Group" (wrong case) gives PRIVATE.
        if (type == null) {
            type = "";
        }
        switch (type) {
            case "system":
                return Conversation.ConversationType.SYSTEM;
            case "group":
                return Conversation.ConversationType.GROUP;
            case "chatroom":
                return Conversation.ConversationType.CHATROOM;
            // Listed only for clarity; it returns the same PRIVATE as the default branch.
            case "":
                return Conversation.ConversationType.PRIVATE;
            default:
                return Conversation.ConversationType.PRIVATE;
        }
    }

    //-------------------------------------发送消息-----------------------------------------------
    //发送文本消息
    public static void sendTextMsg(final int luaFunction, String extra, String content, String targetId, String conversationType) {
        // Sends a text message whose extra tag tells Lua which kind of card it is, and builds a
        // push text from that tag.
        TextMessage textMessage = TextMessage.obtain(content);
        textMessage.setExtra(extra);
        String emexten = "";
        // A switch on a String throws NullPointerException for null, so extra must not be null; ""
        // is accepted and takes the default branch.
        switch (textMessage.getExtra()) {
            case "joinGroup":
                emexten = "[加入公会]";
                break;
            case "pakSend":
                emexten = "[装扮礼物]";
                break;
            case "roomInvite":
                emexten = "[房间邀请]";
                break;
            case "changeBg":
                emexten = "[切换背景]";
                break;
            case "giftMsg":
                emexten = "[礼物]";
                break;
            case "serviceCard":
                emexten = "[下单邀请]";
                break;
            default:
                emexten = content;
                break;
        }
        // The push text is the sender name, a full-width colon, then either the bracketed label
        // for a known extra or the raw text. For example pushName "Ann" with extra "hello" and
        // content "hi" gives "Ann：hi", while extra "giftMsg" gives "Ann：" followed by the gift
        // label.
        emexten = pushName + "：" + emexten;

        IRongCallback.ISendMessageCallback isend = new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message attachedMessage) {

            }

            // Success and failure both send the converted bean, so Lua tells them apart by its
            // sentStatus field ("sent" or "failed"); if the message has no content, the bean is
            // null and Gson writes "null".
            @Override
            public void onSuccess(Message message) {
                Gson gson = new Gson();
                toCocos(luaFunction, gson.toJson(getMyConversationBean(message)));
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                toCocos(luaFunction, gson.toJson(getMyConversationBean(message)));
            }
        };
        // The fourth argument is the push text shown on offline devices; no push data is attached.
        RongIMClient.getInstance().sendMessage(getConversationType(conversationType), targetId, textMessage, emexten, null, isend);
    }

    //发送图片消息
    public static void sendImgMsg(final int luaFunction, String extra, String thumPath, String imgPath, final String targetId, String conversationType) {
        ImageMessage imgMsg = ImageMessage.obtain(thumPath.contains("file://") ? Uri.parse(thumPath) : Uri.parse("file://" + thumPath), imgPath.contains("file://") ? Uri.parse(imgPath) : Uri.parse("file://" + imgPath), true);
        imgMsg.setExtra(extra);

        RongIMClient.SendImageMessageCallback imageMessageCallback = new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                toCocos(luaFunction, gson.toJson(getMyConversationBean(message)));
                // The toast is shown after the failed bean is queued for Lua, so the user sees an
                // error even if the script ignores the result.
                ToastUtils.show("图片发送失败");
            }

            @Override
            public void onSuccess(Message message) {
                Gson gson = new Gson();
                toCocos(luaFunction, gson.toJson(getMyConversationBean(message)));
            }

            @Override
            public void onProgress(Message message, int progress) {
            }
        };

        // Image uploads go through sendImageMessage rather than sendMessage; the push text is the
        // sender name with the fixed image label.
        RongIMClient.getInstance().sendImageMessage(getConversationType(conversationType), targetId, imgMsg, pushName + "：[图片]", null, imageMessageCallback);
    }

    //发送语音消息
    public static void sendVoiceMsg(final int luaFunction, String extra, String voicePath, int duration, String targetId, String conversationType) {
        HQVoiceMessage voiceMessage = HQVoiceMessage.obtain(Uri.parse("file://" + voicePath), duration);
        voiceMessage.setExtra(extra);
        IRongCallback.ISendMessageCallback isend = new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message attachedMessage) {

            }

            @Override
            public void onSuccess(Message message) {
                Gson gson = new Gson();
                toCocos(luaFunction, gson.toJson(getMyConversationBean(message)));
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                toCocos(luaFunction, gson.toJson(getMyConversationBean(message)));
                ToastUtils.show("语音发送失败");
            }
        };
        // The push text is the sender name with the fixed voice label; no push data is attached.
        RongIMClient.getInstance().sendMessage(getConversationType(conversationType), targetId, voiceMessage, pushName + "：[语音]", null, isend);
    }

    //发送命令消息
    public static void sendCommandMsg(final int luaFunction, String command, String extra, String targetId) {
        // Command messages always go to a PRIVATE conversation with targetId; command becomes the
        // message name and extra its data, which getMyMessageBean reads back through getName and
        // getData.
        CommandMessage commandMessage = CommandMessage.obtain(command, extra);
        // The push text here is a fixed phrase rather than the sender name, and the push data is
        // an empty string.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, commandMessage, "一条命令消息" + "：" + "一条命令消息", "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message attachedMessage) {

            }

            @Override
            public void onSuccess(Message message) {
                Gson gson = new Gson();
                toCocos(luaFunction, gson.toJson(getMyConversationBean(message)));
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                toCocos(luaFunction, gson.toJson(getMyConversationBean(message)));
            }
        });
    }

    //插入自定义内容单聊消息到会话列表中
    public static void insertOutgoingMsg(final int luaFunction, String extra, String content, String targetId, String sentStatus, String sentTime) {
        // Writes a text message into the local store as if it had been sent, without network
        // delivery, so it shows up in the conversation list and history.
        TextMessage textMessage = TextMessage.obtain(content);
        textMessage.setExtra(extra);
        // Only "read" and "sent" are recognised; any other value, for example "pending", leaves
        // the status FAILED. Because of the switch, sentStatus must not be null.
        Message.SentStatus status = Message.SentStatus.FAILED;
        switch (sentStatus) {
            case "read":
                status = Message.SentStatus.READ;
                break;
            case "sent":
                status = Message.SentStatus.SENT;
                break;
            default:
                break;
        }

        // sentTime must be a decimal number; a non-numeric string makes parseLong throw
        // NumberFormatException before the SDK is called, and Lua then gets no result.
        RongIMClient.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, targetId, status, textMessage, Long.parseLong(sentTime), new RongIMClient.ResultCallback<Message>() {
            /**
             * <p>Callback</p>
             * @param message 将要插入消息数据模型。
             */
            @Override
            public void onSuccess(Message message) {
                Gson gson = new Gson();
                toCocos(luaFunction, gson.toJson(getMyConversationBean(message)));
            }

            /**
             * <p>Callback</p>
             *
             * @param errorCode 错误码。
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // The literal "null" matches what Gson writes for a null bean, so Lua can handle
                // both failure shapes the same way.
                toCocos(luaFunction, "null");
            }
        });
    }

    //---------------------------------------------------------------------------------------------

    //--------------------------------------获取最新会话列表--------------------------------------------
    //获取最新系统通知1条消息
    public static void getConversationSystem(final int luaFunction, final String targetId) {
        // Returns a JSON array holding at most one entry: the system conversation for targetId
        // with its latest message, or "[]" if it is missing, has no message content, or the lookup
        // fails.
        final List<ConversationListBean> conversationBeanList = new ArrayList<>();
        final Gson gson = new Gson();
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.SYSTEM, targetId, new RongIMClient.ResultCallback<Conversation>() {
            /**
             * <p>Callback</p>
             *
             * @param conversation 会话对象，SDK 定义见 {@link Conversation}。
             */
            @Override
            public void onSuccess(Conversation conversation) {
                // A system conversation that does not exist yet comes back as null and is reported
                // as an empty array, not as an error.
                if (conversation == null) {
                    toCocos(luaFunction, gson.toJson(conversationBeanList));
                    return;
                }
                // The latest message content is converted with an empty direction string, because
                // the list view needs no send/receive flag.
                MessageBean messageBean = getMyMessageBean(conversation.getLatestMessage(), "");
                String type = "";
                // Types outside these four cases leave type as "".
                switch (conversation.getConversationType()) {
                    case SYSTEM:
                        type = Conversation.ConversationType.SYSTEM.getName();
                        break;
                    case PRIVATE:
                        type = Conversation.ConversationType.PRIVATE.getName();
                        break;
                    case GROUP:
                        type = Conversation.ConversationType.GROUP.getName();
                        break;
                    case CHATROOM:
                        type = Conversation.ConversationType.CHATROOM.getName();
                        break;
                }
                // Any status other than NOTIFY, including do-not-disturb, is reported as "0".
                String isNotify = conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.NOTIFY ? "1" : "0";

                // A null bean means the conversation has no latest message content, so no entry is
                // added and Lua receives "[]".
                if (messageBean != null) {
                    ConversationListBean conversationListBean = new ConversationListBean(
                            conversation.getTargetId(),
                            conversation.getConversationTitle(),
                            conversation.getUnreadMessageCount(),
                            conversation.isTop(),
                            conversation.getReceivedTime(),
                            conversation.getSentTime(),
                            conversation.getLatestMessageId(),
                            type,
                            conversation.getSenderUserId(),
                            isNotify,
                            messageBean
                    );
                    conversationBeanList.add(conversationListBean);
                }
                toCocos(luaFunction, gson.toJson(conversationBeanList));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, gson.toJson(conversationBeanList));
            }
        });
    }

    //获取最新会话列表
    public static void getConversationListByPage(final int luaFunction, final int start, final int count) {
        // Loads every SYSTEM, PRIVATE and GROUP conversation (chat rooms are not requested) and
        // returns them as a JSON array of ConversationListBean in the order the SDK gives. start
        // and count are not sent to the SDK, so every conversation comes back in one array.
        final List<ConversationListBean> conversationBeanList = new ArrayList<>();
        final Gson gson = new Gson();
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                                                           @Override
                                                           public void onSuccess(List<Conversation> conversations) {
                                                               // A null list is answered with "[]", so Lua always
                                                               // receives an array.
                                                               if (conversations == null) {
                                                                   toCocos(luaFunction, gson.toJson(conversationBeanList));
                                                                   return;
                                                               }
                                                               for (int i = 0; i < conversations.size(); i++) {
                                                                   // As in getConversationSystem, the latest message is
                                                                   // converted with an empty direction.
                                                                   MessageBean messageBean = getMyMessageBean(conversations.get(i).getLatestMessage(), "");
                                                                   String type = "";
                                                                   switch (conversations.get(i).getConversationType()) {
                                                                       case SYSTEM:
                                                                           type = Conversation.ConversationType.SYSTEM.getName();
                                                                           break;
                                                                       case PRIVATE:
                                                                           type = Conversation.ConversationType.PRIVATE.getName();
                                                                           break;
                                                                       case GROUP:
                                                                           type = Conversation.ConversationType.GROUP.getName();
                                                                           break;
                                                                       case CHATROOM:
                                                                           type = Conversation.ConversationType.CHATROOM.getName();
                                                                           break;
                                                                   }
                                                                   String isNotify = conversations.get(i).getNotificationStatus() == Conversation.ConversationNotificationStatus.NOTIFY ? "1" : "0";

                                                                   // 测试用
                                                                   String senderid = conversations.get(i).getSenderUserId();
                                                                   // Debug output only: an empty sender id is logged
                                                                   // and the entry is still added.
                                                                   if ("".equals(senderid)) {
                                                                       Log.e("没有发送者id", senderid);
                                                                   }

                                                                   // 没有可用的消息体时返回一个空对象
                                                                   if (messageBean == null) {
                                                                       // Unlike getConversationSystem, a conversation with
                                                                       // no usable latest message is kept, with an empty
                                                                       // MessageBean, so the array has one entry for every
                                                                       // conversation returned.
                                                                       messageBean = new MessageBean();
                                                                   }
                                                                   ConversationListBean conversationListBean = new ConversationListBean(conversations.get(i).getTargetId(),
                                                                           conversations.get(i).getConversationTitle(),
                                                                           conversations.get(i).getUnreadMessageCount(),
                                                                           conversations.get(i).isTop(),
                                                                           conversations.get(i).getReceivedTime(),
                                                                           conversations.get(i).getSentTime(),
                                                                           conversations.get(i).getLatestMessageId(),
                                                                           type,
                                                                           senderid,
                                                                           isNotify,
                                                                           messageBean);
                                                                   conversationBeanList.add(conversationListBean);
                                                               }
                                                               toCocos(luaFunction, gson.toJson(conversationBeanList));
                                                           }

                                                           @Override
                                                           public void onError(RongIMClient.ErrorCode errorCode) {
                                                               toCocos(luaFunction, gson.toJson(conversationBeanList));
                                                           }
                                                       }, Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP);
    }

    //--------------------------------------------------------------------------------------------
    //-------------------------------------获取历史消息-------------------------------------------
    //历史消息第一次查询
    public static void getHistoryMessagesFirst(final int luaFunction, final int count, final String targetId, final String conversationType) {
        // Opens the conversation first and only on success loads the newest page of history; if
        // the conversation lookup fails, Lua gets "[]".
        final List<ConversationBean> conversationBeanList = new ArrayList<>();
        final Gson gson = new Gson();
        //加载会话
        RongIMClient.getInstance().getConversation(getConversationType(conversationType), targetId, new RongIMClient.ResultCallback<Conversation>() {
            /**
             * <p>Callback</p>
             *
             * @param conversation 会话对象，SDK 定义见 {@link Conversation}。
             */
            @Override
            public void onSuccess(Conversation conversation) {
                // -1 asks the SDK to start from the newest message; later pages are requested by
                // calling getHistoryMessages with the oldest message id from the previous page.
                getHistoryMessages(luaFunction, count, targetId, conversationType, -1);//-1 从最新消息开始
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // The list is never filled in this method, so this always sends "[]".
                toCocos(luaFunction, gson.toJson(conversationBeanList));
            }
        });
    }

    public static void getHistoryMessages(final int luaFunction, int count, String targetId, String conversationType, int oldestMessageId) {
        // Returns a JSON array of ConversationBean for up to count messages older than
        // oldestMessageId, in the SDK's order; a failure also yields "[]", so Lua cannot tell an
        // error from an empty page.
        final List<ConversationBean> conversationBeanList = new ArrayList<>();
        final Gson gson = new Gson();

        // Every message converted here is also stored in sendMessages by getMyConversationBean,
        // which is what lets recallMessage find it later.
        RongIMClient.getInstance().getHistoryMessages(getConversationType(conversationType), targetId, oldestMessageId, count, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages == null) {
                    toCocos(luaFunction, gson.toJson(conversationBeanList));
                    return;
                }
                for (int i = 0; i < messages.size(); i++) {
                    ConversationBean conversationBean = getMyConversationBean(messages.get(i));
                    // Messages with null content convert to null and are left out, so the array
                    // can be shorter than count.
                    if (conversationBean == null) {
                        continue;
                    }

                    conversationBeanList.add(conversationBean);
                }
                toCocos(luaFunction, gson.toJson(conversationBeanList));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, gson.toJson(conversationBeanList));
            }
        });
    }

    //-------------------------------------------------------------------------------------------

    //----------------------------------------会话通知管理---------------------------------------------
    public static void setConversationToTop(final int luaFunction, String conversationType, String targetId, boolean isTop) {
        // Pins or unpins the conversation; Lua gets "1" when the SDK reports success, whatever the
        // Boolean holds, and "0" on error.
        RongIMClient.getInstance().setConversationToTop(getConversationType(conversationType), targetId, isTop, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                toCocos(luaFunction, "1");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, "0");
            }
        });
    }

    public static void setConversationNotificationStatus(final int luaFunction, String conversationType, String targetId, boolean isNotify) {
        // true maps to NOTIFY and false to DO_NOT_DISTURB; getConversationNotificationStatus reads
        // the same two states back.
        Conversation.ConversationNotificationStatus status = isNotify ? Conversation.ConversationNotificationStatus.NOTIFY : Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;

        RongIMClient.getInstance().setConversationNotificationStatus(getConversationType(conversationType), targetId, status, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            /**
             * <p>Callback</p>
             *
             * @param conversationNotificationStatus 设置消息通知类型的状态。
             */
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                // "1" means the request succeeded; the status echoed by the SDK is not checked.
                toCocos(luaFunction, "1");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, "0");
            }
        });
    }

    public static void getConversationNotificationStatus(final int luaFunction, String conversationType, String targetId) {
        RongIMClient.getInstance().getConversationNotificationStatus(getConversationType(conversationType), targetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            /**
             * <p>Callback</p>
             *
             * @param conversationNotificationStatus 获取会话的状态。
             */
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                // DO_NOT_DISTURB gives "0" and NOTIFY gives "1"; for any other status no result is
                // sent to Lua.
                if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                    toCocos(luaFunction, "0");
                } else if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.NOTIFY) {
                    toCocos(luaFunction, "1");
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // "-1" is reserved for lookup failure, so Lua can tell it apart from a muted
                // conversation.
                toCocos(luaFunction, "-1");
            }
        });
    }

    public static void setConversationNotificationLevel(final int luaFunction, String conversationType, String targetId, String levelValue) {
        // Lua passes a level code as a string: "-1" all messages, "1" mentions, "2" mentions of
        // users, "4" mention-all, "5" blocked; anything else, such as "3" or "0", falls back to
        // the default level. levelValue must not be null, since equals is called on it.
        IRongCoreEnum.PushNotificationLevel pushNotificationLevel = IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_DEFAULT;
        if (levelValue.equals("-1")) {
            pushNotificationLevel = IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE;
        } else if (levelValue.equals("1")) {
            pushNotificationLevel = IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_MENTION;
        } else if (levelValue.equals("2")) {
            pushNotificationLevel = IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_MENTION_USERS;
        } else if (levelValue.equals("4")) {
            pushNotificationLevel = IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_MENTION_ALL;
        } else if (levelValue.equals("5")) {
            pushNotificationLevel = IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED;
        }

        // Uses ChannelClient rather than RongIMClient, so errors arrive as CoreErrorCode; Lua only
        // gets "1" or "0".
        ChannelClient.getInstance().setConversationNotificationLevel(getConversationType(conversationType), targetId, pushNotificationLevel, new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                toCocos(luaFunction, "1");
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode e) {
                toCocos(luaFunction, "0");
            }
        });
    }

    public static void getConversationNotificationLevel(final int luaFunction, String conversationType, String targetId) {
        ChannelClient.getInstance().getConversationNotificationLevel(getConversationType(conversationType), targetId, new IRongCoreCallback.ResultCallback<IRongCoreEnum.PushNotificationLevel>() {
            @Override
            public void onSuccess(IRongCoreEnum.PushNotificationLevel pushNotificationLevel) {
                // Maps the level back to the same codes setConversationNotificationLevel accepts,
                // so a value set from Lua reads back unchanged; for example MENTION_USERS is sent
                // as "2".
                if (pushNotificationLevel == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED) {
                    toCocos(luaFunction, "5");
                } else if (pushNotificationLevel == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_MENTION_ALL) {
                    toCocos(luaFunction, "4");
                } else if (pushNotificationLevel == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_MENTION_USERS) {
                    toCocos(luaFunction, "2");
                } else if (pushNotificationLevel == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_MENTION) {
                    toCocos(luaFunction, "1");
                } else if (pushNotificationLevel == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE) {
                    toCocos(luaFunction, "-1");
                } else {
                    // The default level, and any level not listed above, is reported as "0".
                    toCocos(luaFunction, "0");
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode e) {
                // Errors also report "0", so Lua cannot tell a failed lookup from the default
                // level.
                toCocos(luaFunction, "0");
            }
        });
    }

    //--------------------------------------------------------------------------------------------
    //--------------------------------------未读消息处理------------------------------------------
    //未读总数
    public static void getUnReadNumAll(final int luaFunction) {
        // Total unread count across all conversations, sent as a decimal string, or "0" on error.
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            /**
             * <p>Callback</p>
             *
             * @param integer 消息数量。
             */
            @Override
            public void onSuccess(Integer integer) {
                // Unlike the two unread counts below, a negative value is not clamped here.
                toCocos(luaFunction, integer.toString());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, "0");
            }
        });
    }

    //系统消息未读数
    public static void getSystemUnReadNumById(final int luaFunction, final String targetId) {
        // Unread count of the SYSTEM conversation for targetId only.
        RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.SYSTEM, targetId, new RongIMClient.ResultCallback<Integer>() {
            /**
             * <p>Callback</p>
             *
             * @param integer 会话类型对应的未读消息数量。
             */
            @Override
            public void onSuccess(Integer integer) {
                // A negative count is clamped to 0 so Lua always gets a non-negative number; for
                // example -1 is reported as "0".
                if (integer < 0) {
                    integer = 0;
                }
                toCocos(luaFunction, integer.toString());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, "0");
            }
        });
    }

    //一对一消息未读数
    public static void getPrivateUnReadNum(final int luaFunction) {
        // Sums unread messages over PRIVATE and GROUP conversations together, leaving out system
        // notices and chat rooms.
        Conversation.ConversationType[] conversationype = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP};
        RongIMClient.getInstance().getUnreadCount(conversationype, false, new RongIMClient.ResultCallback<Integer>() {
            /**
             * <p>Callback</p>
             *
             * @param integer 筛选后的会话未读消息数量。
             */
            @Override
            public void onSuccess(Integer integer) {
                if (integer < 0) {
                    integer = 0;
                }
                toCocos(luaFunction, integer.toString());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, "0");
            }
        });
    }

    //清除未读数
    public static void cleanUnReadMsgNum(final int luaFunction, String targetId, String conversationType) {
        // Clears the unread marks of one conversation; Lua gets the SDK's true/false as "1"/"0",
        // or "0" on error.
        RongIMClient.getInstance().clearMessagesUnreadStatus(getConversationType(conversationType), targetId, new RongIMClient.ResultCallback<Boolean>() {
            /**
             * <p>Callback</p>
             *
             * @param aBoolean 执行结果，true 清除未读标记成功，false清除未读标记失败。
             */
            @Override
            public void onSuccess(Boolean aBoolean) {
                toCocos(luaFunction, aBoolean ? "1" : "0");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, "0");
            }
        });
    }

    //清除系统通知的未读数
    public static void cleanSystemUnReadMsgNum(final int luaFunction, String targetId) {
        // Same as cleanUnReadMsgNum but with the type fixed to SYSTEM, so only targetId is needed.
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, targetId, new RongIMClient.ResultCallback<Boolean>() {
            /**
             * <p>Callback</p>
             *
             * @param aBoolean 执行结果，true 清除未读标记成功，false清除未读标记失败。
             */
            @Override
            public void onSuccess(Boolean aBoolean) {
                toCocos(luaFunction, aBoolean ? "1" : "0");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, "0");
            }
        });
    }



    //--------------------------------------------------------------------------------------------
    //--------------------------------------管理聊天会话记录------------------------------------------
    //发送已读回执
    public static void sendReadReceiptMessage(final int luaFunction, String targetId, String sentTime) {
        // Sends a read receipt for PRIVATE messages up to the given timestamp; sentTime must parse
        // as a long or NumberFormatException is thrown and Lua gets no result.
        RongIMClient.getInstance().sendReadReceiptMessage(Conversation.ConversationType.PRIVATE, targetId, Long.parseLong(sentTime));
        // "1" is sent right after the request is issued, without waiting for the SDK to confirm
        // delivery of the receipt.
        toCocos(luaFunction, "1");
    }

    //删除某个会话中的消息
    public static void deleteMessages(final int luaFunction, String conversationType, String targetId) {
        // Deletes the messages of one conversation while keeping the conversation entry; compare
        // removeMessages below.
        RongIMClient.getInstance().deleteMessages(getConversationType(conversationType), targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                toCocos(luaFunction, aBoolean ? "1" : "0");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, "0");
            }
        });
    }

    //删除某个会话以及会话中的消息
    public static void removeMessages(final int luaFunction, String conversationType, String targetId) {
        // Removes the conversation itself; Lua gets the SDK's true/false as "1"/"0".
        RongIMClient.getInstance().removeConversation(getConversationType(conversationType), targetId, new RongIMClient.ResultCallback<Boolean>() {
            /**
             * <p>Callback</p>
             *
             * @param aBoolean 若为 true，表明删除成功。false，表明删除失败。
             */
            @Override
            public void onSuccess(Boolean aBoolean) {
                toCocos(luaFunction, aBoolean ? "1" : "0");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, "0");
            }
        });
    }

    //--------------------------------------------------------------------------------------------
    //--------------------------------------黑名单管理------------------------------------------
    //添加黑名单
    public static void addBlackList(final int luaFunction, String userId) {
        // Adds userId to the blacklist; "1" on success, "0" on error.
        RongIMClient.getInstance().addToBlacklist(userId, new RongIMClient.OperationCallback() {
            /**
             * <p>Callback</p>
             */
            @Override
            public void onSuccess() {
                toCocos(luaFunction, "1");
            }

            /**
             * <p>Callback</p>
             *
             * @param errorCode 错误码。
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, "0");
            }
        });
    }

    //移除黑名单
    public static void removeBlackList(final int luaFunction, String userId) {
        // Removes userId from the blacklist; on error, "0" goes to Lua and the error code is
        // logged.
        RongIMClient.getInstance().removeFromBlacklist(userId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                toCocos(luaFunction, "1");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, "0");
                Log.e("FlutterChannelIMLib", errorCode + "");
            }
        });
    }
    //--------------------------------------------------------------------------------------------

    //------------------------------------消息操作-------------------------------------------
    //撤回消息
    public static void recallMessage(final int luaFunction, String conversationType, String targetId, final int myMessageId) {
        // Finds the message to recall by asking for one history message older than myMessageId +
        // 1, so the single result is the newest message below that bound, which is myMessageId
        // itself when that message is still stored locally.
        RongIMClient.getInstance().getHistoryMessages(getConversationType(conversationType), targetId, myMessageId + 1, 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                Message message;
                // When history has nothing there, the message is looked up in sendMessages by the
                // decimal id; if it is not cached either, Lua gets "" and nothing is recalled.
                if (messages == null || messages.size() <= 0) {
                    message = sendMessages.get(String.valueOf(myMessageId));
                    if (message == null) {
                        toCocos(luaFunction, "");
                        return;
                    }
                } else {
                    message = messages.get(0);
                }
                // The recall notice that replaces the message is the sender name followed by a
                // fixed phrase.
                RongIMClient.getInstance().recallMessage(message, pushName + "撤回了一条消息", new RongIMClient.ResultCallback<RecallNotificationMessage>() {
                    /**
                     * <p>Callback</p>
                     *
                     * @param recallNotificationMessage 消息撤回事件。
                     */
                    @Override
                    public void onSuccess(RecallNotificationMessage recallNotificationMessage) {
                        // On success Lua gets back the recalled id as a string, for example "42",
                        // which it can match against its own list; a failed recall sends "".
                        toCocos(luaFunction, "" + myMessageId);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        toCocos(luaFunction, "");
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A failed history lookup reports "0", which differs from the "" sent when the
                // message is missing or the recall fails.
                toCocos(luaFunction, "0");
            }
        });
    }

    //---------------------------------------------------------------------------------

    //--------------------------------------聊天室----------------------------------------------
    //加入聊天室
    public static void joinExistChatRoom(final int luaFunction, String chatroomId) {
        // 50 is the number of recent chat-room messages requested on joining.
        int mounts = 50;
        RongIMClient.getInstance().joinExistChatRoom(chatroomId, mounts, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                toCocos(luaFunction, "1");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, "0");
            }
        });
    }

    /**
     * Same as joinExistChatRoom with the same message count, but through joinChatRoom; "1" or "0"
     * reports the outcome.
     */
    public static void joinChatRoom(final int luaFunction, String chatroomId) {
        int mounts = 50;
        RongIMClient.getInstance().joinChatRoom(chatroomId, mounts, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                toCocos(luaFunction, "1");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, "0");
            }
        });
    }

    //退出聊天室
    public static void quitChatRoom(final int luaFunction, String chatroomId) {
        // Leaves the chat room; "1" on success, "0" on error.
        RongIMClient.getInstance().quitChatRoom(chatroomId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                toCocos(luaFunction, "1");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, "0");
            }
        });
    }

    //获取聊天室历史消息
    public static void getChatroomHistoryMessages(final int luaFunction, String chatroomId, long time) {
        final List<ConversationBean> conversationBeanList = new ArrayList<>();
        final Gson gson = new Gson();

        // Pulls up to 10 chat-room messages going back from time, newest first; only the converted
        // beans are forwarded, not the continuation timestamp from the callback.
        RongIMClient.getInstance().getChatroomHistoryMessages(chatroomId, time, 10, RongIMClient.TimestampOrder.RC_TIMESTAMP_DESC, new IRongCallback.IChatRoomHistoryMessageCallback() {
            /**
             * <p>Callback，返回聊天室历史消息</p>
             *
             * @param messages  消息列表。
             * @param timestamp 返回的最后一条消息的时间戳，用于继续从此时间戳拉取消息。为 0 时，表示数据已经获取完毕。
             */
            @Override
            public void onSuccess(List<Message> messages, long timestamp) {
                // A null list or an error yields "[]"; messages with null content are skipped, as
                // in getHistoryMessages.
                if (messages == null) {
                    toCocos(luaFunction, gson.toJson(conversationBeanList));
                    return;
                }
                for (int i = 0; i < messages.size(); i++) {
                    ConversationBean conversationBean = getMyConversationBean(messages.get(i));
                    if (conversationBean == null) {
                        continue;
                    }
                    conversationBeanList.add(conversationBean);
                }
                toCocos(luaFunction, gson.toJson(conversationBeanList));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, gson.toJson(conversationBeanList));
            }
        });
    }

    //--------------------------------------------------------------------------------------------
    //删除单条消息
    public static void deleteMsg(final int luaFunction, int messageId) {
        int[] messageIds = {messageId};

        // Deletes a single message by local id.
        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            /**
             * <p>Callback</p>
             *
             * @param aBoolean 若为 true，表明删除成功。false，表明删除失败。
             */
            @Override
            public void onSuccess(Boolean aBoolean) {
                // "1" is reported whenever the call returns success, whatever the Boolean holds.
                toCocos(luaFunction, "1");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toCocos(luaFunction, "0");
            }
        });
    }

    //--------------------------------------------------------------------------------------------
    //----------------------------------------推送通知---------------------------------------------
    public static void getNotification(final int luaFunction) {
        // Reports "1" when the user allows notifications for this app, "0" otherwise.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
        String state = notificationManagerCompat.areNotificationsEnabled() ? "1" : "0";
        toCocos(luaFunction, state);
    }

    public static void goNotificationSetting() {
        Intent intent;
        // On Android 8.0 and later the app's own notification settings page opens; earlier
        // versions only offer the app details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        }
        // Started from the activity itself, so the settings screen opens on top of the game's
        // task.
        mContext.startActivity(intent);
    }

    //安卓系统发送推送
    public static void sendChatNotify(String title, String content) {
        // Posts only while ActivityLifecycleCallback.isFront is false, so no system notification
        // appears while the game is in the foreground.
        if (!ActivityLifecycleCallback.isFront) {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
            // Uses channel id "chat"; the notification has no content intent, so tapping it only
            // dismisses it through setAutoCancel.
            Notification notification = new NotificationCompat.Builder(mContext, "chat")
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setNumber(1)
                    .build();
            // Each post uses the current notifyId and then advances it, so notifications stack
            // instead of replacing one another.
            manager.notify(notifyId, notification);
            notifyId++;

        }
    }

    //融云消息发送推送
    public static void sendChatNotify(Message response) {
        // Turns an incoming IM message into a notification, again only while the app is in the
        // background. content starts as "" and stays empty for unsupported cases, which ends the
        // method before anything is posted.
        if (!ActivityLifecycleCallback.isFront) {
            String title;//标题
            String content = "";//内容
            //获得系统通知内容
            if (response.getConversationType() == Conversation.ConversationType.SYSTEM) {
                // System notices carry a JSON object in their text; "content" is shown and "title"
                // is used when "content" is empty.
                if (response.getContent() instanceof TextMessage) {
                    String jsonStr = ((TextMessage) response.getContent()).getContent();
                    try {
                        JSONObject jObject = new JSONObject(jsonStr);
                        content = jObject.getString("content");
                        if (content.isEmpty()) {
                            content = jObject.getString("title");
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing key throws JSONException, content keeps its
                        // earlier value, and no notification is shown.
                        e.printStackTrace();
                    }

                }
            } else if (response.getConversationType() == Conversation.ConversationType.GROUP) {


                // In groups only a text with extra "joinGroup" produces a notification, with a
                // fixed welcome line; any other group message leaves content empty.
                if (response.getContent() instanceof TextMessage) {
                    String extra = ((TextMessage) response.getContent()).getExtra();
                    if ("joinGroup".equals(extra)) {
                        content = "新人报道，欢迎入会！";
                    }
                }

            } else if (response.getConversationType() == Conversation.ConversationType.PRIVATE) {
                if (response.getContent() instanceof TextMessage) {
                    // Known extras are shown as bracketed labels, matching the push texts built in
                    // sendTextMsg; other extras, and texts without an extra, show the raw text.
                    if (((TextMessage) response.getContent()).getExtra() != null) {
                        if (((TextMessage) response.getContent()).getExtra().equals("roomInvite")) {
                            content = "[房间邀请]";
                        } else if (((TextMessage) response.getContent()).getExtra().equals("pakSend")) {
                            content = "[装扮礼物]";
                        } else if (((TextMessage) response.getContent()).getExtra().equals("serviceCard")) {
                            content = "[下单邀请]";
                        } else {
                            content = ((TextMessage) response.getContent()).getContent();
                        }
                    } else {
                        content = ((TextMessage) response.getContent()).getContent();
                    }
                } else if (response.getContent() instanceof ImageMessage) {
                    // Image and voice messages are shown by fixed labels rather than their
                    // content; any other content type, and every chat-room message, produces no
                    // notification.
                    content = "[图片]";
                } else if (response.getContent() instanceof HQVoiceMessage) {
                    content = "[语音]";
                }
            }

            // A null content from the text message, or an empty one from any path above, means
            // nothing is posted.
            if (content == null) return;
            if (content.isEmpty()) return;
            //发送
            try {
                // The title is a fixed app name, whatever the sender or conversation.
                title = "小戏精";
                // Tapping the notification opens AppActivity through this PendingIntent.
                Intent intent = new Intent(mContext, AppActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0x08000000);
                NotificationManager manager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
                Notification notification = new NotificationCompat.Builder(mContext, "chat")
                        .setContentTitle(title)
                        .setContentText(content)
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.icon58)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher))
                        .setAutoCancel(true)
                        .setNumber(1)
                        .build();

                // Shares notifyId with the other overload; any failure while building or posting
                // is caught and printed, so it never reaches the SDK's receive callback.
                manager.notify(notifyId, notification);
                notifyId++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //---------------------------------------------------------------------------------

    //-------------------------------消息Bean封装------------------------------------
    private static ConversationBean getMyConversationBean(Message message) {
        // Every message converted here is cached for recallMessage, including incoming ones and
        // those loaded from history.
        sendMessages.put(String.valueOf(message.getMessageId()), message);
        //发送状态(读、发送、失败)
        String sentStatus = "";

        // Maps send state to the strings Lua checks: READ to "read", SENT to "sent", FAILED and
        // CANCELED both to "failed", and any other state to "".
        sentStatus = message.getSentStatus() == Message.SentStatus.READ ? "read"
                : message.getSentStatus() == Message.SentStatus.SENT ? "sent"
                : message.getSentStatus() == Message.SentStatus.FAILED || message.getSentStatus() == Message.SentStatus.CANCELED ? "failed"
                : "";
        // Anything not marked RECEIVE is treated as "send".
        String messageDirection = message.getMessageDirection() == Message.MessageDirection.RECEIVE ? "receive" : "send";
        String senderUserId = message.getSenderUserId() == null ? "" : message.getSenderUserId();

        String conversationType = "";
        // Types outside the four listed leave conversationType as "", mirroring the mapping used
        // for the conversation lists.
        switch (message.getConversationType()) {
            case SYSTEM:
                conversationType = Conversation.ConversationType.SYSTEM.getName();
                break;
            case PRIVATE:
                conversationType = Conversation.ConversationType.PRIVATE.getName();
                break;
            case GROUP:
                conversationType = Conversation.ConversationType.GROUP.getName();
                break;
            case CHATROOM:
                conversationType = Conversation.ConversationType.CHATROOM.getName();
                break;
            default:
                break;
        }

        // The bean is built only when the content converts; a message whose content is null makes
        // this method return null, and callers skip it or send "null".
        MessageBean messageBean = getMyMessageBean(message.getContent(), messageDirection);
        ConversationBean conversationBean = null;
        if (messageBean != null) {
            // The last two arguments are always 0 here.
            conversationBean = new ConversationBean(
                    message.getTargetId(),
                    message.getMessageId(),
                    message.getUId() != null ? message.getUId() : "",
                    message.getReceivedTime(),
                    message.getSentTime(),
                    message.getReadTime(),
                    messageDirection,
                    sentStatus,
                    senderUserId,
                    conversationType,
                    messageBean,
                    0, 0
            );
        }
        return conversationBean;
    }

    //消息体数据
    private static MessageBean getMyMessageBean(MessageContent messageContent, String messageDirection) {
        // Picks a MessageBean constructor by content type; each overload sets different fields,
        // and the direction string is passed through to all of them.
        MessageBean messageBean = null;

        if (messageContent instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageContent;
            // Null extra or text are stored as "", so the JSON never carries null for these
            // fields.
            String extra = textMessage.getExtra() == null ? "" : textMessage.getExtra();
            String content = textMessage.getContent() == null ? "" : textMessage.getContent();
            messageBean = new MessageBean(extra, content, messageDirection);
        } else if (messageContent instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) messageContent;
            String extra = imageMessage.getExtra() == null ? "" : imageMessage.getExtra();
            // Remote, local and thumbnail URIs each become "" when absent; the thumbnail URI, kept
            // in LocalPath, is passed after the local URI strLocal.
            String MediaUrla = imageMessage.getRemoteUri() == null ? "" : imageMessage.getRemoteUri().toString();
            String LocalPath = imageMessage.getThumUri() == null ? "" : imageMessage.getThumUri().toString();
            String strLocal = imageMessage.getLocalUri() == null ? "" : imageMessage.getLocalUri().toString();
            messageBean = new MessageBean(extra, MediaUrla, strLocal, LocalPath, messageDirection);
        } else if (messageContent instanceof HQVoiceMessage) {
            HQVoiceMessage voiceMessage = (HQVoiceMessage) messageContent;
            String extra = voiceMessage.getExtra() == null ? "" : voiceMessage.getExtra();
            // Only the local file path and duration are passed on, and duration goes through
            // unchanged.
            String strLocal = voiceMessage.getLocalPath() == null ? "" : voiceMessage.getLocalPath().toString();
            messageBean = new MessageBean(extra, strLocal, voiceMessage.getDuration(), messageDirection);
        } else if (messageContent instanceof CommandMessage) {
            CommandMessage commandMessage = (CommandMessage) messageContent;
            // The leading 1 selects the command-message overload; name and data come back exactly
            // as sendCommandMsg set them.
            messageBean = new MessageBean(1, commandMessage.getName(), commandMessage.getData(), messageDirection);

        } else if (messageContent instanceof RecallNotificationMessage) {
            // A recalled message is reduced to a bean holding only its direction, so Lua can show
            // it as withdrawn.
            messageBean = new MessageBean(messageDirection);
        } else if (messageContent == null) {
            // Null content returns null, which callers use to drop the message.
            return null;
        } else {
            // Any other content type is still returned, as a text bean with an empty extra and a
            // fixed placeholder text, so it keeps its place in lists.
            messageBean = new MessageBean("", "未知消息", messageDirection);
        }
        return messageBean;
    }

    //-------------------------------------------------------------------------------
}
