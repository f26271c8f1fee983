/*
 * Connects the Rong IM SDK to the Cocos2d-x game: init starts the SDK with push settings and
 * registers listeners for messages, read receipts, recalls and connection changes. Each listener
 * turns a Rong Message into a flat map through sendMessageToCocos, and the map's JSON goes both to
 * the Lua function in RongIm.receiveListener on the GL thread and to WebViewCocos. For received,
 * non-chatroom messages it also looks up the conversation's notification setting and sends "1" or
 * "0" the same two ways. The single shared instance keeps the activity given to init, so init must
 * run before any callback fires.
 */
package com.ds.im;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ds.cocos.RongIm;
import com.ds.cocos.WebViewCocos;
import com.ds.utils.SystemUtil;
import com.google.gson.Gson;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReceivedProfile;
import io.rong.message.CommandMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.greenrobot.eventbus.EventBus;

public class IMManager {
    /**
     * Set only by init and used by both sendMsgToCocos overloads to post onto the GL thread, so it
     * is null until init runs.
     */
    private Cocos2dxActivity mContext;
    /**
     * Holds the result of the latest notification-status lookup, true only for NOTIFY. It is
     * shared by all conversations, so overlapping lookups overwrite one another.
     */
    private boolean isNotify;

    private IMManager() {
    }

    /**
     * Double-checked locking: the volatile field lets threads that skip the synchronized block see
     * a fully built instance.
     */
    private static volatile IMManager instance = null;

    public static IMManager getInstance() {
        if (instance == null) {
            synchronized (IMManager.class) {
                if (instance == null) {
                    instance = new IMManager();
                }
            }
        }
        return instance;
    }


    /**
     * The activity is stored and the SDK initialized before any listener is registered, since
     * every registration below goes through RongIMClient.
     */
    public void init(Application application, Cocos2dxActivity context) {
        mContext=context;
        //初始化融云
        initRongIM(application);
        //初始化消息模版
        initMessageAndTemplate();
        //初始化接收消息监听
        initOnReceiveMessage(context);
        //初始化接收回执监听
        initOnReadReceipt(context);
        //初始化接收撤回消息监听
        initOnRecallMessage(context);
        //设置融云连接监听
        setConnectionStatusListener();
    }

    /**
     * The push config is set before RongIMClient.init, so the SDK starts with Huawei, vivo and Mi
     * push enabled. The app key depends on the package name from SystemUtil: the B key for either
     * of the two listed names, and the A key for any other.
     */
    private void initRongIM(Context application) {
        /**
         * 开启华为、vivo、小米推送功能
         */
        PushConfig config = new PushConfig.Builder()
                .enableHWPush(true)
                .enableVivoPush(true)
                .enableMiPush("MI_PUSH_APP_ID", "MI_PUSH_APP_KEY")
                .build();
        RongPushClient.setPushConfig(config);
        //初始化sdk
        if (Objects.equals(SystemUtil.packageName(application), "33.33.33") || Objects.equals(SystemUtil.packageName(application), "33.33.36")) {
            RongIMClient.init(application, "RONG_APP_KEY_B", true);
        } else {
            RongIMClient.init(application, "RONG_APP_KEY_A", true);
        }
    }

    /**
     * 设置连接状态监听
     */
    public void setConnectionStatusListener() {
        RongIMClient.setConnectionStatusListener(new MyConnectionStatusListener());

    }


    /**
     * 消息接收监听器 *
     */
    private void initOnReceiveMessage(Activity activity) {
        // Both callbacks forward the message to Cocos and to RongIm.sendChatNotify, but only
        // onReceived also posts it on EventBus and returns true. The notification-status lookup
        // runs only for messages that are not from a chatroom and not in the SEND direction.
        RongIMClient.addOnReceiveMessageListener(new OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int i, boolean b, boolean b1) {
                sendMessageToCocos(message);
                EventBus.getDefault().post(message);
                RongIm.sendChatNotify(message);
                if (!(message.getConversationType() == Conversation.ConversationType.CHATROOM)) {
                    if (!(message.getMessageDirection() == Message.MessageDirection.SEND)) {
                        // 获取当前会话的消息提醒状态
                        getConversationNotificationStatus(message.getTargetId(), message.getConversationType(), activity);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedMessage(Message message, ReceivedProfile receivedProfile) {
                sendMessageToCocos(message);
                RongIm.sendChatNotify(message);
                if (!(message.getConversationType() == Conversation.ConversationType.CHATROOM)) {
                    if (!(message.getMessageDirection() == Message.MessageDirection.SEND)) {
                        // 获取当前会话的消息提醒状态
                        getConversationNotificationStatus(message.getTargetId(), message.getConversationType(), activity);
                    }
                }
            }

        });

    }

    /**
     * 获取当前会话的消息提醒状态 *
     */
    private void getConversationNotificationStatus(String targetId, Conversation.ConversationType conversationType, Activity activity) {
        // The lookup is asynchronous. On success Cocos gets "1" only when the status is NOTIFY and
        // "0" otherwise. On any error it falls back to "1", so notification stays on when the
        // status is unknown.
        RongIMClient.getInstance().getConversationNotificationStatus(conversationType, targetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                isNotify = conversationNotificationStatus == Conversation.ConversationNotificationStatus.NOTIFY;
                sendMsgToCocos(isNotify);

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                sendMsgToCocos(true);
            }
        });

    }


    /**
     * 设置已读回执监听器 *
     */
    private void initOnReadReceipt(Activity activity) {
        //带单聊会话类型的消息回执监听接口
        RongIMClient.setReadReceiptListener(new RongIMClient.ReadReceiptListener() {
            // Read receipts go to Cocos and EventBus like new messages, and the receipt request
            // and response callbacks do nothing.
            @Override
            public void onReadReceiptReceived(Message message) {
                sendMessageToCocos(message);
                EventBus.getDefault().post(message);
            }

            @Override
            public void onMessageReceiptRequest(Conversation.ConversationType conversationType, String s, String s1) {

            }

            @Override
            public void onMessageReceiptResponse(Conversation.ConversationType conversationType, String s, String s1, HashMap<String, Long> hashMap) {

            }

        });


    }

    /**
     * 设置监听消息撤回的监听
     */
    private void initOnRecallMessage(Activity activity) {
        RongIMClient.setOnRecallMessageListener(new RongIMClient.OnRecallMessageListener() {
            // The recalled message is forwarded to Cocos and EventBus, and the callback returns
            // false.
            @Override
            public boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage) {
                sendMessageToCocos(message);
                EventBus.getDefault().post(message);
                return false;
            }
        });
    }

    /**
     * Builds the map that Cocos receives as JSON: common fields first, then a content map whose
     * keys depend on the message type. Only text, image, HQ voice, read-receipt, command and
     * recall content is sent. Any other content type leads to no call to Cocos.
     */
    private void sendMessageToCocos(Message message) {
        Map<String, Object> map = new HashMap<>();
        map.put("targetId", message.getTargetId());
        map.put("UId", message.getUId());
        map.put("sentTime", message.getSentTime());
        map.put("receivedTime", message.getReceivedTime());
        map.put("messageId", message.getMessageId());
        map.put("senderUserId", message.getSenderUserId());
        map.put("messageDirection", message.getMessageDirection() == Message.MessageDirection.RECEIVE ? "receive" : "send");
        // Stays an empty string for any conversation type other than the four listed, so Cocos
        // then gets "".
        String conversationType = "";
        switch (message.getConversationType()) {
            case PRIVATE:
                conversationType = Conversation.ConversationType.PRIVATE.getName();
                break;
            case GROUP:
                conversationType = Conversation.ConversationType.GROUP.getName();
                break;
            case CHATROOM:
                conversationType = Conversation.ConversationType.CHATROOM.getName();
                break;
            case SYSTEM:
                conversationType = Conversation.ConversationType.SYSTEM.getName();
                break;
        }
        map.put("conversationType", conversationType);
        Map<String, Object> messageContent = new HashMap<>();
        if (message.getContent() instanceof TextMessage) {
            String extra = ((TextMessage) message.getContent()).getExtra();
            if (((TextMessage) message.getContent()).getExtra() == null) {
                messageContent.put("extra", "");
                extra = "";
            } else {
                messageContent.put("extra", extra);
            }
            messageContent.put("messageType", "text");
            // With a non-empty extra, the text is parsed as JSON into a map under "content1". If
            // parsing throws, extra is reset to "" and the raw text goes under "content" instead.
            // Example: extra "x" with text {"k":"v"} gives content1 {k: v}, while extra "x" with
            // text that fails to parse gives extra "" plus the raw text.
            if (!extra.equals("")) {
                try {
                    String content = ((TextMessage) message.getContent()).getContent();
                    Map<String, Object> contentMap = new Gson().fromJson(content, new HashMap<String, Object>().getClass());
                    messageContent.put("content1", contentMap);
                } catch (Exception e) {
                    messageContent.remove("extra");
                    messageContent.put("extra", "");
                    messageContent.put("content", ((TextMessage) message.getContent()).getContent());
                }
            } else {
                messageContent.put("content", ((TextMessage) message.getContent()).getContent());
            }
            map.put("content", messageContent);
            sendMsgToCocos(map);
        } else if (message.getContent() instanceof ImageMessage) {
            if (((ImageMessage) message.getContent()).getExtra() == null) {
                messageContent.put("extra", "");
            } else {
                messageContent.put("extra", ((ImageMessage) message.getContent()).getExtra());
            }
            messageContent.put("messageType", "img");
            messageContent.put("remoteUrl", ((ImageMessage) message.getContent()).getRemoteUri().toString());
            messageContent.put("localUrl", ((ImageMessage) message.getContent()).getLocalPath() == null ? "" : ((ImageMessage) message.getContent()).getLocalUri().toString());
            messageContent.put("thumUrl", ((ImageMessage) message.getContent()).getThumUri() != null ? ((ImageMessage) message.getContent()).getThumUri().toString() : "");
            map.put("content", messageContent);
            sendMsgToCocos(map);
        } else if (message.getContent() instanceof HQVoiceMessage) {
            if (((HQVoiceMessage) message.getContent()).getExtra() == null) {
                messageContent.put("extra", "");
            } else {
                messageContent.put("extra", ((HQVoiceMessage) message.getContent()).getExtra());
            }
            messageContent.put("messageType", "voice");
            // voiceUrl prefers the local path, then the remote media URL, and is "" when both are
            // null.
            messageContent.put("voiceUrl", ((HQVoiceMessage) message.getContent()).getLocalPath() != null ? ((HQVoiceMessage) message.getContent()).getLocalPath().toString() : (((HQVoiceMessage) message.getContent()).getMediaUrl() != null ? ((HQVoiceMessage) message.getContent()).getMediaUrl().toString() : ""));
            messageContent.put("voiceDuration", ((HQVoiceMessage) message.getContent()).getDuration());
            map.put("content", messageContent);
            sendMsgToCocos(map);
        } else if (message.getContent() instanceof ReadReceiptMessage) {
            // Read receipts and recall notices carry only messageType.
            messageContent.put("messageType", "readReceipt");
            map.put("content", messageContent);
            sendMsgToCocos(map);
        } else if (message.getContent() instanceof CommandMessage) {
            messageContent.put("messageType", "command");
            messageContent.put("name", ((CommandMessage) message.getContent()).getName());
            messageContent.put("data", ((CommandMessage) message.getContent()).getData());
            map.put("content", messageContent);
            sendMsgToCocos(map);
        } else if (message.getContent() instanceof RecallNotificationMessage) {
            messageContent.put("messageType", "recallMessage");
            map.put("content", messageContent);
            sendMsgToCocos(map);
        }

    }

    /**
     * 向cocos发送是否通知
     */
    private void sendMsgToCocos(boolean isNotify) {
        // The Lua call is queued to the GL thread, while WebViewCocos gets the same "1" or "0" at
        // once on the calling thread.
        mContext.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaFunctionWithString(RongIm.receiveListener, isNotify?"1":"0"));
        WebViewCocos.getInstance();
        WebViewCocos.messageCallBack(isNotify?"1":"0");
    }

    /**
     * 向cocos发送消息
     */
    private void sendMsgToCocos(Map<String, Object> message) {
        // Unlike the boolean overload, both the Lua call and the WebViewCocos callback run inside
        // the GL-thread task, each with its own Gson serialization of the map.
        mContext.runOnGLThread(() -> {
            Gson gson = new Gson();
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(RongIm.receiveListener, gson.toJson(message));
            Log.d("dev shoudao message","1");
            WebViewCocos.getInstance();
            WebViewCocos.messageCallBack(gson.toJson(message));
        });

    }

    /**
     * 初始化消息模版
     */
    private void initMessageAndTemplate() {
    }

    /**
     * 融云连接状态监听类
     */
    private class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
        @Override
        public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
            // Only logs the new status, and no other action is taken for any state.
            switch (connectionStatus) {
                case CONNECTED://连接成功。
                    Log.d("融云 连接", "成功");
                    break;
                case UNCONNECTED://断开连接。
                    Log.d("融云 连接", "断开");
                    break;
                case CONNECTING://连接中。
                    Log.d("融云 连接", "ing");
                    break;
                case NETWORK_UNAVAILABLE://网络不可用。
                    Log.d("融云 连接", "络不可用");
                    break;
                case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
                    Log.d("融云 连接", "其他设备登录 被踢掉线");
                    break;
                default:
                    break;
            }
        }
    }
}
