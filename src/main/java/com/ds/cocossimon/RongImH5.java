/*
 * Connects a Cocos2dx activity's H5 layer to the RongIM client and Alibaba OSS, and reports every
 * outcome back to the H5 side. Static entry points send text and command messages, upload image,
 * voice or video files to OSS before sending a text message whose content is JSON describing the
 * upload, and read or change conversations, unread counts and the blacklist. Most results go to
 * WebViewCocos.callH5Back as a JSON map holding "data" and a numeric "tid"; history messages go to
 * callMessageHistory one at a time. getMyConversationBean and getMyMessageBean turn SDK messages
 * into beans, and getMyConversationBean also caches each message for recallMessage. init must run
 * before any upload or getting-settings call, and setUserName before sending if pushes should
 * carry the user's name.
 */
package com.ds.cocossimon;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ds.bean.ConversationBean;
import com.ds.bean.ConversationListBean;
import com.ds.bean.MessageBean;
import com.ds.utils.aliOss.Config;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hjq.toast.ToastUtils;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.FileMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Every member is static, so the object handed out by getInstance carries no state of its own; all
 * shared state sits in the static fields below.
 */
public class RongImH5 {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RongImH5 instance;
    /**
     * Set only by init. The three upload methods call runOnUiThread on it and
     * goNotificationSetting starts an activity from it, so init must be called before any of them.
     */
    private static Cocos2dxActivity mContext;
    /**
     * Set by setUserName. It prefixes the push text in sendTextMsg ("name：label") and begins the
     * push text that recallMessage sends with a recall.
     */
    private static String pushName;

    /**
     * Keyed by the message id written as a decimal string, e.g. id 40 is stored under "40".
     * getMyConversationBean fills it for every message it converts, both send results and history
     * items. recallMessage reads it when its history lookup returns nothing.
     */
    private static Map<String, Message> sendMessages = new HashMap<String, Message>();

    /**
     * Lazily creates the single object on the first call and returns the same object on every
     * later call.
     */
    public static RongImH5 getInstance() {
        if (instance == null) {
            instance = new RongImH5();
        }
        return instance;
    }

    /**
     * Only stores the name; it takes effect on the next push text built by sendTextMsg or
     * recallMessage.
     */
    public static void setUserName(String userName) {
        RongImH5.pushName = userName;
    }

    /**
     * Must run before sendImgMsg, sendVoiceMsg, sendVideoMsg or goNotificationSetting, because
     * those dereference mContext.
     */
    public static void init(Cocos2dxActivity activity) {
        mContext = activity;
    }

    /**
     * Maps the H5 type name to the SDK enum. A null type becomes "" first, because a Java switch
     * on a null String throws a NullPointerException. The match is case-sensitive and any unknown
     * name falls back to PRIVATE, so "group" gives GROUP while "Group" or "" gives PRIVATE.
     */
    private static Conversation.ConversationType getConversationType(String type) {
        if (type == null) {
            type = "";
        }
        Conversation.ConversationType con_type;
        switch (type){
            case "private":
                con_type =  Conversation.ConversationType.PRIVATE;
                break;
            case "group":
                con_type =  Conversation.ConversationType.GROUP;
                break;
            case "chatroom":
                con_type = Conversation.ConversationType.CHATROOM;
                break;
            case "system":
                con_type = Conversation.ConversationType.SYSTEM;
                break;
            default:
                con_type =  Conversation.ConversationType.PRIVATE;
                break;
        }
        return con_type;
    }

    //发送消息
    public static void sendTextMsg(String extra1, String content, String to_user_id, String conversationType) {
        //生成消息体对象
        TextMessage textMessage = TextMessage.obtain(content);
        // The extra names the kind of message and picks the push label below. On the receiving
        // side getMyMessageBean parses the content as JSON whenever this extra is non-empty.
        textMessage.setExtra(extra1);
        String pushContent = content;
        // Only the push text changes here; the message content is sent unchanged. For example,
        // extra "imgMsg" with JSON content gives the push text pushName + "：" + "[图片]", while an
        // extra not listed keeps the full content as the push text. The two giftTimeOut cases
        // share one label.
        switch (textMessage.getExtra()) {
            case "giftMsg":
                pushContent = "[礼物]";
                break;
            case "say_hello":
                pushContent = "[打招呼]";
                break;
            case "imgMsg":
                pushContent = "[图片]";
                break;
            case "videoMsg":
                pushContent = "[视频]";
                break;
            case "voiceMsg":
                pushContent = "[语音]";
                break;
            case "giveMsg":
                pushContent = "[礼物赠送]";
                break;
            case "globalTips":
                pushContent = "[打招呼礼物提示]";
                break;
            case "worksshare":
                pushContent = "[作品]";
                break;
            case "roomInvite":
                pushContent = "[房间邀请]";
                break;
            case "serviceCard":
                pushContent = "[服务]";
                break;
            case "dressupgive":
                pushContent = "[装扮]";
                break;
            case "giftTimeOutUser":
            case "giftTimeOut":
                pushContent = "[礼物提示]";
                break;
            default:
                break;
        }
        //发送消息
        RongIMClient.getInstance().sendMessage(getConversationType(conversationType), to_user_id, textMessage, pushName + "：" + pushContent, null, new IRongCallback.ISendMessageCallback() {
            //消息本地数据库存储成功
            @Override
            public void onAttached(Message message) {

            }
            //消息发送成功
            @Override
            public void onSuccess(Message message) {
                // Sends {data: bean, tid: 19099} to H5. getMyConversationBean also caches the sent
                // message in sendMessages, which lets recallMessage find it later by id.
                Gson gson = new GsonBuilder().setLenient().create();
                Map<String, Object> map = new HashMap<>();
                map.put("data", RongImH5.getMyConversationBean(message));
                map.put("tid", 19099);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
            //消息发送失败
            @Override
            public void onError(Message message, RongIMClient.ErrorCode e) {
                // The reply has the same shape and tid as the success reply. The H5 side can only
                // tell the two apart by the bean's sentStatus, which getMyConversationBean sets to
                // "failed" for FAILED or CANCELED messages.
                Gson gson = new GsonBuilder().setLenient().create();
                Map<String, Object> map = new HashMap<>();
                map.put("data", RongImH5.getMyConversationBean(message));
                map.put("tid", 19099);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
        });
    }

    //上传图片消息专用
    public static void sendImgMsg(String extra1, String objectName, String uploadFilePath, String to_user_id, String conversationType) {
        // The whole upload setup runs on the activity's UI thread. The file at uploadFilePath is
        // stored in Config.BUCKET_NAME under objectName, and only a successful upload leads to
        // sendTextMsg. On failure no chat message is sent and nothing is reported to H5, only
        // toasts are shown.
        mContext.runOnUiThread(() -> {
            PutObjectRequest put = new PutObjectRequest(Config.BUCKET_NAME, objectName, uploadFilePath);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    // The percentage is only logged and never reported to H5. For example, 512 of
                    // 2048 bytes gives 25.0.
                    double pro = currentSize * 1.0 / totalSize * 100;
                    Log.d("上传进度", "pro: " + (float) pro);
                }
            });

            // With no OSS client the method stops after a toast: nothing is uploaded, no message
            // is sent and H5 gets no reply.
            if (AliOss.getInstance().getOSS() == null) {
                ToastUtils.show("聊天服务器链接失败~");
                return;
            }

            // The one-element array gives the anonymous callback a final reference it can read
            // later. The task is only known once asyncPutObject returns, which happens after the
            // callback object is already built.
            final OSSAsyncTask[] ownTask = new OSSAsyncTask[1];
            // The same task goes into ownTask[0] and into AliOss's single task slot, replacing
            // whatever task the slot held before.
            AliOss.getInstance().setTask(ownTask[0] = AliOss.getInstance().getOSS().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Gson gson = new Gson();
                    Map<String, Object> map = new HashMap<>();
                    map.put("objectName", objectName);
                    map.put("localUrl", uploadFilePath);
                    map.put("status", "Success");
                    map.put("extra", extra1);
                    // The chat message content is the JSON of this map, for example
                    // {"objectName":"a/1.jpg","localUrl":"/sdcard/1.jpg","status":"Success","extra":"imgMsg"},
                    // with key order left to HashMap. The send result then reaches H5 through
                    // sendTextMsg with tid 19099.
                    RongImH5.sendTextMsg(extra1, gson.toJson(map), to_user_id, conversationType);
                    // The finished task is cancelled and cleared, if the slot still holds it, so
                    // the next upload starts from an empty slot.
                    if (AliOss.getInstance().getTask() != null && AliOss.getInstance().getTask() == ownTask[0]) {
                        AliOss.getInstance().getTask().cancel();
                        AliOss.getInstance().clearTask();
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // A client-side exception is only printed. A service error shows its code and
                    // raw message in a toast, and the generic toast is shown in every failure
                    // case.
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        ToastUtils.show(serviceException.getErrorCode() + "---" + serviceException.getRawMessage());
                    }
                    ToastUtils.show("聊天服务器链接失败~");
                }
            }));
        });
    }

    //阿里云上传成功后发送消息
    //语音消息专用
    public static void sendVoiceMsg(String extra1, String objectName, String uploadFilePath, int voiceDuration, String to_user_id, String conversationType) {
        // Follows the same flow as sendImgMsg: a UI-thread upload of one file, then a text message
        // whose JSON content also carries the duration.
        mContext.runOnUiThread(() -> {
            PutObjectRequest put = new PutObjectRequest(Config.BUCKET_NAME, objectName, uploadFilePath);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    // Logged only, as in sendImgMsg.
                    double pro = currentSize * 1.0 / totalSize * 100;
                    Log.d("上传进度", "pro: " + (float) pro);
                }
            });

            // A missing OSS client ends the call after a toast, with no upload and no reply.
            if (AliOss.getInstance().getOSS() == null) {
                ToastUtils.show("聊天服务器链接失败~");
                return;
            }

            // A one-element array for the same reason as in sendImgMsg: the callback must compare
            // the slot against its own task.
            final OSSAsyncTask[] ownTask = new OSSAsyncTask[1];
            AliOss.getInstance().setTask(ownTask[0] = AliOss.getInstance().getOSS().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Gson gson = new Gson();
                    Map<String, Object> map = new HashMap<>();
                    map.put("objectName", objectName);
                    map.put("localUrl", uploadFilePath);
                    map.put("status", "Success");
                    // Serialized as a JSON number. When getMyMessageBean parses the content back
                    // into a map, Gson's default object mapping turns it into a Double, so 12
                    // comes back as 12.0.
                    map.put("voiceDuration", voiceDuration);
                    map.put("extra", extra1);
                    RongImH5.sendTextMsg(extra1, gson.toJson(map), to_user_id, conversationType);
                    // Clears the slot only if it still holds this upload's task, so a newer upload
                    // that replaced it is left alone.
                    if (AliOss.getInstance().getTask() != null && AliOss.getInstance().getTask() == ownTask[0]) {
                        AliOss.getInstance().getTask().cancel();
                        AliOss.getInstance().clearTask();
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // Reports the failure the same way as sendImgMsg: it prints or toasts the
                    // errors and sends no message to chat or H5.
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        ToastUtils.show(serviceException.getErrorCode() + "---" + serviceException.getRawMessage());
                    }
                    ToastUtils.show("聊天服务器链接失败~");
                }
            }));
        });
    }


    //阿里云上传成功后发送消息
    //视频消息专用
    public static void sendVideoMsg(String extra1, String imgObjectName, String imgUploadFilePath, String mediaObjectName, String mediaUploadFilePath, String to_user_id, String conversationType) {
        //上传缩略图
        mContext.runOnUiThread(() -> {
            // Two uploads run in a chain: first the thumbnail under imgObjectName, then, only
            // inside the thumbnail's success callback, the video under mediaObjectName. The text
            // message goes out only after the second upload succeeds.
            PutObjectRequest put = new PutObjectRequest(Config.BUCKET_NAME, imgObjectName, imgUploadFilePath);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    // Logged only, for the thumbnail upload.
                    double pro = currentSize * 1.0 / totalSize * 100;
                    Log.d("上传进度", "pro: " + (float) pro);
                }
            });

            // Checked before the thumbnail upload; a missing client ends the call after a toast.
            if (AliOss.getInstance().getOSS() == null) {
                ToastUtils.show("聊天服务器链接失败~");
                return;
            }

            // Holds the thumbnail task so its success callback can tell whether the slot still
            // holds it.
            final OSSAsyncTask[] ownTask = new OSSAsyncTask[1];
            AliOss.getInstance().setTask(ownTask[0] = AliOss.getInstance().getOSS().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
					// The thumbnail task is cleared, if the slot still holds it, before the video
					// upload starts. The text message is sent only after both uploads succeed.
					if (AliOss.getInstance().getTask() != null && AliOss.getInstance().getTask() == ownTask[0]) {
						AliOss.getInstance().getTask().cancel();
						AliOss.getInstance().clearTask();//清除任务
					}


                    //再上传视频
                    PutObjectRequest mediaPut = new PutObjectRequest(Config.BUCKET_NAME, mediaObjectName, mediaUploadFilePath);
                    // Logged only, for the video upload.
                    mediaPut.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                        @Override
                        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                            double pro = currentSize * 1.0 / totalSize * 100;
                            Log.d("上传进度", "pro: " + (float) pro);
                        }
                    });


                    // The client is checked again before the second upload. If it is gone, the
                    // call ends after a toast, the thumbnail stays in the bucket and no message is
                    // sent.
                    if (AliOss.getInstance().getOSS() == null) {
                        ToastUtils.show("聊天服务器链接失败~");
                        return;
                    }

                    // A separate array so the video callback compares the slot against the video
                    // task and not the thumbnail task.
                    final OSSAsyncTask[] videoTask = new OSSAsyncTask[1];
                    // setTask now puts the video task in the slot that the thumbnail task was just
                    // cleared from.
                    AliOss.getInstance().setTask(videoTask[0] = AliOss.getInstance().getOSS().asyncPutObject(mediaPut, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            Gson gson = new Gson();
                            Map<String, Object> map = new HashMap<>();
                            // These keys differ from the image payload. imgurl and mediaurl hold
                            // the object names passed in, while localUrl and medialocalurl hold
                            // the local file paths.
                            map.put("imgurl", imgObjectName);
                            map.put("localUrl", imgUploadFilePath);
                            map.put("status", "Success");

                            map.put("mediaurl", mediaObjectName);
                            map.put("medialocalurl", mediaUploadFilePath);
                            map.put("extra", extra1);
                            RongImH5.sendTextMsg(extra1, gson.toJson(map), to_user_id, conversationType);
                            // Clears the slot only if it still holds the video task.
                            if (AliOss.getInstance().getTask() != null && AliOss.getInstance().getTask() == videoTask[0]) {
                                AliOss.getInstance().getTask().cancel();
                                AliOss.getInstance().clearTask();
                            }
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            // The video upload failed after the thumbnail succeeded, so the
                            // thumbnail remains uploaded and no chat message is sent.
                            if (clientExcepion != null) {
                                // 本地异常如网络异常等
                                clientExcepion.printStackTrace();
                            }
                            if (serviceException != null) {
                                // 服务异常
                                ToastUtils.show(serviceException.getErrorCode() + "---" + serviceException.getRawMessage());
                            }
                            ToastUtils.show("聊天服务器链接失败~");
                        }
                    }));
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // The thumbnail upload failed, so the video upload is never started.
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        ToastUtils.show(serviceException.getErrorCode() + "---" + serviceException.getRawMessage());
                    }
                    ToastUtils.show("聊天服务器链接失败~");
                }
            }));
        });
    }

    //发送命令消息 19102
    public static void sendCommandMsg(String name, String data, String to_user_id) {
        // Always targets a PRIVATE conversation, whatever the peer is. It uses a fixed push text
        // and an empty push data string.
        CommandMessage cmdMsg = CommandMessage.obtain(name, data);
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, to_user_id, cmdMsg, "一条命令消息" + "：" + "一条命令消息", "", new IRongCallback.ISendMessageCallback() {
            //消息本地数据库存储成功
            @Override
            public void onAttached(Message message) {
            }
            //消息发送成功
            @Override
            public void onSuccess(Message message) {
                // Both outcomes reply {data: bean, tid: 19102}. The bean's sentStatus tells
                // success from failure, and the message is cached for recallMessage as in
                // sendTextMsg.
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", RongImH5.getMyConversationBean(message));
                map.put("tid", 19102);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
            //消息发送失败
            @Override
            public void onError(Message message, RongIMClient.ErrorCode e) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", RongImH5.getMyConversationBean(message));
                map.put("tid", 19102);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
        });
    }

    //获取系统通知会话单个信息
    public static void getConversationSystem(String targetId) {
        // Fetches one SYSTEM conversation by target id and converts it into a ConversationListBean
        // in the same way getConversationListByPage does for each item.
        List<ConversationListBean> myNotConversationLs = new ArrayList<>();
        Gson gson = new Gson();
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.SYSTEM, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                // A null conversation ends the callback with nothing built.
                if (conversation == null) return;
                // getMyMessageBean returns null only when this content is null, because every
                // non-null content falls into one of its branches.
                MessageContent messageContent = conversation.getLatestMessage();
                String conversationTypeString = "";
                MessageBean latestMessage = RongImH5.getMyMessageBean(messageContent, "");
                // Turns the enum back into its SDK name. Any type outside the four listed leaves
                // the string empty.
                switch (conversation.getConversationType()) {
                    case PRIVATE:
                        conversationTypeString = Conversation.ConversationType.PRIVATE.getName();
                        break;
                    case GROUP:
                        conversationTypeString = Conversation.ConversationType.GROUP.getName();
                        break;
                    case CHATROOM:
                        conversationTypeString = Conversation.ConversationType.CHATROOM.getName();
                        break;
                    case SYSTEM:
                        conversationTypeString = Conversation.ConversationType.SYSTEM.getName();
                        break;
                    default:
                        break;
                }
                //是否设置了免打扰
                String isSetNotification = conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.NOTIFY ? "1" : "0";
                // A conversation whose latest message has no content is left out.
                if (latestMessage != null) {
                    ConversationListBean item = new ConversationListBean(conversation.getTargetId(), conversation.getConversationTitle(), conversation.getUnreadMessageCount(), conversation.isTop(), conversation.getReceivedTime(), conversation.getSentTime(), conversation.getLatestMessageId(), conversationTypeString, conversation.getSenderUserId(), isSetNotification, latestMessage);
                    myNotConversationLs.add(item);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    //获取会话列表 19103
    public static void getConversationListByPage(int pageNum, int pageSize) {
        // Fetches the SYSTEM, PRIVATE and GROUP conversations, listed as the trailing arguments,
        // and replies once with tid 19103 and the whole converted list. The page arguments are not
        // passed to the SDK call.
        List<ConversationListBean> myNotConversationLs = new ArrayList<>();
        Gson gson = new Gson();
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversationList) {
                // A null result still produces a reply, with an empty list.
                if (conversationList == null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("data", myNotConversationLs);
                    map.put("tid", 19103);
                    WebViewCocos.getInstance().callH5Back(gson.toJson(map));
                    return;
                }
                // Each conversation goes through the same conversion as getConversationSystem;
                // items whose latest message has no content are skipped.
                for (int i = 0; i < conversationList.size(); i++) {
                    MessageContent messageContent = conversationList.get(i).getLatestMessage();
                    String conversationTypeString = "";
                    MessageBean latestMessage = RongImH5.getMyMessageBean(messageContent, "");
                    // The SDK type is turned back into its name, and unlisted types leave the
                    // string empty.
                    switch (conversationList.get(i).getConversationType()) {
                        case PRIVATE:
                            conversationTypeString = Conversation.ConversationType.PRIVATE.getName();
                            break;
                        case GROUP:
                            conversationTypeString = Conversation.ConversationType.GROUP.getName();
                            break;
                        case CHATROOM:
                            conversationTypeString = Conversation.ConversationType.CHATROOM.getName();
                            break;
                        case SYSTEM:
                            conversationTypeString = Conversation.ConversationType.SYSTEM.getName();
                            break;
                        default:
                            break;
                    }
                    //是否设置了免打扰
                    String isSetNotification = conversationList.get(i).getNotificationStatus() == Conversation.ConversationNotificationStatus.NOTIFY ? "1" : "0";
                    if (latestMessage != null) {
                        ConversationListBean item = new ConversationListBean(conversationList.get(i).getTargetId(), conversationList.get(i).getConversationTitle(), conversationList.get(i).getUnreadMessageCount(), conversationList.get(i).isTop(), conversationList.get(i).getReceivedTime(), conversationList.get(i).getSentTime(), conversationList.get(i).getLatestMessageId(), conversationTypeString, conversationList.get(i).getSenderUserId(), isSetNotification, latestMessage);
                        myNotConversationLs.add(item);
                    }
                }
                // Sent after the loop, so H5 gets one reply with every kept conversation, in the
                // SDK's order.
                Map<String, Object> map = new HashMap<>();
                map.put("data", myNotConversationLs);
                map.put("tid", 19103);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On error the still-empty list is sent, so H5 always gets a tid 19103 reply.
                Map<String, Object> map = new HashMap<>();
                map.put("data", myNotConversationLs);
                map.put("tid", 19103);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
        }, Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }

    //获取远端历史消息记录，初始加载从最新一条消息开始
    public static void getHistoryMessagesFirst(int count, String to_user_id, String conversationType) {
        // The conversation lookup only decides whether loading goes ahead. Its result is not
        // inspected, so any success, even a null one, calls getHistoryMessages with -1, which the
        // comment above describes as starting from the latest message.
        List<ConversationBean> myNotMessages = new ArrayList<>();
        Gson gson = new Gson();
        RongIMClient.getInstance().getConversation(getConversationType(conversationType), to_user_id, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                RongImH5.getHistoryMessages(count, to_user_id, conversationType, -1);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On lookup failure H5 gets a single empty string, the same signal
                // getHistoryMessages gives for no messages.
                WebViewCocos.getInstance().callMessageHistory("");
            }
        });
    }


    //获取远端历史消息记录
    public static void getHistoryMessages(int count, String to_user_id, String conversationType, int latestMessageId) {
        // Each message is pushed to H5 in its own callMessageHistory call. nowCount holds its
        // index and maxCount the list size, so three messages arrive as (0,3), (1,3) and (2,3). A
        // null or empty list, or an error, sends a single empty string instead.
        List<ConversationBean> myNotMessages = new ArrayList<>();
        RongIMClient.getInstance().getHistoryMessages(getConversationType(conversationType), to_user_id, latestMessageId, count, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages != null && messages.size() != 0) {
                    for (int i = 0; i < messages.size(); i++) {
                        ConversationBean item = RongImH5.getMyConversationBean(messages.get(i));
                        // A message without content gives a null bean and is skipped, but its
                        // index still counts. nowCount can therefore jump, and fewer than maxCount
                        // calls may arrive.
                        if (item != null) {
                            Gson gson = new Gson();
                            // The SDK passes the bean's counts as 0 and 0, so they are only
                            // meaningful on history items.
                            item.setNowCount(i);
                            item.setMaxCount(messages.size());
                            WebViewCocos.getInstance().callMessageHistory(gson.toJson(item));
                        }
                    }
                } else {
                    WebViewCocos.getInstance().callMessageHistory("");
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                WebViewCocos.getInstance().callMessageHistory("");
            }
        });
    }

    //19104 设置将会话置顶，或者取消置顶
    public static void setConversationToTop(String conversationType, String targetId, boolean isTop) {
        // Replies with tid 19104. data is "1" whenever the SDK reports success, whatever Boolean
        // it returns, and "0" on error.
        RongIMClient.getInstance().setConversationToTop(getConversationType(conversationType), targetId, isTop, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", "1");
                map.put("tid", 19104);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", "0");
                map.put("tid", 19104);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
        });
    }


    //19105 设置当前用户是否需要提醒的状态
    public static void setConversationNotificationStatus(String conversationType, String targetId, boolean isTop) {
        // true maps to NOTIFY and false to DO_NOT_DISTURB. The reply with tid 19105 is "1" on
        // success and "0" on error.
        Conversation.ConversationNotificationStatus status = isTop ? Conversation.ConversationNotificationStatus.NOTIFY : Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        RongIMClient.getInstance().setConversationNotificationStatus(getConversationType(conversationType), targetId, status, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", "1");
                map.put("tid", 19105);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", "0");
                map.put("tid", 19105);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
        });
    }

    //19106 获取所有未读消息数量
    public static void getUnReadNumAll() {
        // Replies with tid 19106 and the count as a string, e.g. 7 becomes "7". On error H5 gets
        // no reply at all.
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", integer.toString());
                map.put("tid", 19106);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    //19107 清除某个会话未读消息
    public static void cleanUnReadMsgNum(String conversationType, String targetId) {
        // Unlike 19104, the success reply uses the SDK's Boolean: true gives "1" and false gives
        // "0". Errors give "0". The tid is 19107.
        RongIMClient.getInstance().clearMessagesUnreadStatus(getConversationType(conversationType), targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", aBoolean ? "1" : "0");
                map.put("tid", 19107);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", "0");
                map.put("tid", 19107);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
        });
    }

    //19108 设置已读状态
    public static void sendReadReceiptMessage(String targetId, String sent_time) {
        // sent_time must be a decimal long. A non-numeric string throws NumberFormatException
        // here, before any reply is sent. The call has no callback, so the "1" with tid 19108 is
        // sent at once and does not confirm delivery. The conversation type is always PRIVATE.
        RongIMClient.getInstance().sendReadReceiptMessage(Conversation.ConversationType.PRIVATE, targetId, Long.parseLong(sent_time));
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        map.put("data", "1");
        map.put("tid", 19108);
        WebViewCocos.getInstance().callH5Back(gson.toJson(map));
    }

    //19109 删除某个会话的所有消息
    public static void deleteMessages(String conversationType, String targetId) {
        // Deletes every message in the conversation but keeps the conversation itself. The reply
        // with tid 19109 follows the SDK's Boolean on success and is "0" on error.
        RongIMClient.getInstance().deleteMessages(getConversationType(conversationType), targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", aBoolean ? "1" : "0");
                map.put("tid", 19109);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", "0");
                map.put("tid", 19109);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
        });
    }


    //19110 删除某个会话
    public static void removeMessages(String conversationType, String targetId) {
        // Removes the conversation entry, unlike deleteMessages. The reply with tid 19110 follows
        // the SDK's Boolean on success and is "0" on error.
        RongIMClient.getInstance().removeConversation(getConversationType(conversationType), targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", aBoolean ? "1" : "0");
                map.put("tid", 19110);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", "0");
                map.put("tid", 19110);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
        });
    }

    //19118 删除单条消息
    public static void deleteMsg(int messageId) {
        // Wraps the single id in an array for the SDK's batch delete. Success replies "1" with tid
        // 19118 whatever Boolean comes back, and an error replies "0".
        int[] messageIds = {messageId};
        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", "1");
                map.put("tid", 19118);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", "0");
                map.put("tid", 19118);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
        });
    }

    //19111 拉黑用户
    public static void addBlackList(String userId) {
        // Success gives "1" and error gives "0", with tid 19111.
        RongIMClient.getInstance().addToBlacklist(userId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", "1");
                map.put("tid", 19111);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", "0");
                map.put("tid", 19111);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
        });
    }

    //19112 解除拉黑
    public static void removeBlackList(String userId) {
        // Success gives "1" and error gives "0", with tid 19112.
        RongIMClient.getInstance().removeFromBlacklist(userId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", "1");
                map.put("tid", 19112);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", "0");
                map.put("tid", 19112);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
        });
    }

    //19113 撤回消息
    public static void recallMessage(String conversationType, String targetId, int messageId) {
        // The SDK needs a Message object, so one is looked up first by asking for the single
        // newest message older than messageId + 1. For messageId 40 the anchor is 41, which
        // returns message 40 when it is stored in this conversation.
        RongIMClient.getInstance().getHistoryMessages(getConversationType(conversationType), targetId, messageId + 1, 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                Message msg = null;
                if (messages != null && messages.size() > 0){
                    msg = messages.get(0);
                }else{
                    // When the lookup finds nothing, the message cached by getMyConversationBean
                    // under the same id is used instead. If it is not there either, H5 gets "0"
                    // with tid 19113 and no recall is attempted.
                    msg = sendMessages.get(String.valueOf(messageId));
                    if(msg == null){
                        Gson gson = new Gson();
                        Map<String, Object> map = new HashMap<>();
                        map.put("data", "0");
                        map.put("tid", 19113);
                        WebViewCocos.getInstance().callH5Back(gson.toJson(map));
                        return;
                    }
                }

                // The push text begins with pushName. On success the reply's data is the recalled
                // id as a string, e.g. "40"; any failure along the way replies "0", always with
                // tid 19113.
                RongIMClient.getInstance().recallMessage(msg, RongImH5.pushName + "撤回了一条消息", new RongIMClient.ResultCallback<RecallNotificationMessage>() {
                    @Override
                    public void onSuccess(RecallNotificationMessage recallNotificationMessage) {
                        Gson gson = new Gson();
                        Map<String, Object> map = new HashMap<>();
                        map.put("data", messageId + "");
                        map.put("tid", 19113);
                        WebViewCocos.getInstance().callH5Back(gson.toJson(map));
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Gson gson = new Gson();
                        Map<String, Object> map = new HashMap<>();
                        map.put("data", "0");
                        map.put("tid", 19113);
                        WebViewCocos.getInstance().callH5Back(gson.toJson(map));
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A failed lookup never falls back to the cache; it replies "0" straight away.
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", "0");
                map.put("tid", 19113);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
        });
    }

    /**
     * 前往通知设置界面
     */
    public static void goNotificationSetting() {
        // Opens the device's general settings screen (Settings.ACTION_SETTINGS) from mContext, so
        // init must have run.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        mContext.startActivity(intent);
    }

    /**
     * Every call first caches the message in sendMessages under its id. It returns null only when
     * the content is null. The two trailing zeros are nowCount and maxCount, which
     * getHistoryMessages overwrites.
     */
    private static ConversationBean getMyConversationBean(Message iifnotificationMessage) {
        sendMessages.put(String.valueOf(iifnotificationMessage.getMessageId()),iifnotificationMessage);

        // READ gives "read", SENT gives "sent", FAILED or CANCELED gives "failed", and any other
        // status, such as SENDING, gives "".
        String sentStatus = iifnotificationMessage.getSentStatus() == Message.SentStatus.READ ? "read" : iifnotificationMessage.getSentStatus() == Message.SentStatus.SENT ? "sent" :
                (iifnotificationMessage.getSentStatus() == Message.SentStatus.FAILED || iifnotificationMessage.getSentStatus() == Message.SentStatus.CANCELED) ? "failed" : "";
        // Anything other than RECEIVE is reported as "send".
        String messageDirection = iifnotificationMessage.getMessageDirection() == Message.MessageDirection.RECEIVE ? "receive" : "send";
        // A null sender becomes "", so the bean never holds a null id.
        String senderUserId = iifnotificationMessage.getSenderUserId() == null ? "" : iifnotificationMessage.getSenderUserId();
        String conversationTypeString = "";
        // The same enum-to-name mapping as in the conversation methods; unlisted types leave the
        // string empty.
        switch (iifnotificationMessage.getConversationType()) {
            case PRIVATE:
                conversationTypeString = Conversation.ConversationType.PRIVATE.getName();
                break;
            case GROUP:
                conversationTypeString = Conversation.ConversationType.GROUP.getName();
                break;
            case CHATROOM:
                conversationTypeString = Conversation.ConversationType.CHATROOM.getName();
                break;
            case SYSTEM:
                conversationTypeString = Conversation.ConversationType.SYSTEM.getName();
                break;
            default:
                break;
        }

        // The direction string is passed on, so message beans built here carry "receive" or
        // "send", while the conversation list passes "".
        MessageBean message = getMyMessageBean(iifnotificationMessage.getContent(), messageDirection);
        ConversationBean item = null;
        if (message != null) {
            item = new ConversationBean(iifnotificationMessage.getTargetId(), iifnotificationMessage.getMessageId(), iifnotificationMessage.getUId() != null ? iifnotificationMessage.getUId() : "", iifnotificationMessage.getReceivedTime(), iifnotificationMessage.getSentTime(), iifnotificationMessage.getReadTime(), messageDirection, sentStatus, senderUserId, conversationTypeString, message, 0, 0);
        }
        return item;
    }

    /**
     * Picks a MessageBean constructor by the runtime type of the content. The order of the
     * instanceof checks decides the branch, and a null content is the only case that returns null.
     */
    private static MessageBean getMyMessageBean(MessageContent messageContent, String messageDirection) {
        MessageBean message = null;
        if (messageContent instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageContent;
            String textMessageExtra = textMessage.getExtra();
            if (textMessageExtra == null) {
                textMessageExtra = "";
            }
            // A non-empty extra means the content is expected to be JSON, such as the upload
            // payloads built above. Lenient Gson parses it into a map, where numbers become
            // Double. Content that is not a JSON object, e.g. extra "giftMsg" with content
            // "hello", throws and falls to the catch.
            if (!textMessageExtra.equals("")) {
                String contentString = textMessage.getContent();
                try {
                    Gson gson = new GsonBuilder().setLenient().create();
                    Map<String, Object> map = gson.fromJson(contentString, new HashMap().getClass());
                    message = new MessageBean(textMessageExtra, map, messageDirection);
                }catch (Exception e){
                    // On a parse failure the extra is dropped to "" and the raw content is kept as
                    // text, with null turned into "".
                    message = new MessageBean("", textMessage.getContent() == null ? "" : textMessage.getContent(), messageDirection);
                }
            } else {
                // An empty or null extra means plain text; null content becomes "".
                message = new MessageBean(textMessageExtra, textMessage.getContent() != null ? textMessage.getContent() : "", messageDirection);
            }
        } else if (messageContent instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) messageContent;

            String imageMessageExtra = imageMessage.getExtra();

            if (imageMessageExtra == null) {
                imageMessageExtra = "";
            }
            // Each URI may be null, and each one becomes "" on its own, so a message with only a
            // remote URI still gives a bean.
            String remoteUriString = imageMessage.getRemoteUri() == null ? "" : imageMessage.getRemoteUri().toString();
            String thumUriString = imageMessage.getThumUri() == null ? "" : imageMessage.getThumUri().toString();
            String localUriString = imageMessage.getLocalUri() != null ? imageMessage.getLocalUri().toString() : "";
            message = new MessageBean(imageMessageExtra, remoteUriString, localUriString, thumUriString, messageDirection);
        } else if (messageContent instanceof HQVoiceMessage) {
            HQVoiceMessage hqVoiceMessage = (HQVoiceMessage) messageContent;

            String hqVoiceMessageExtra = hqVoiceMessage.getExtra();

            if (hqVoiceMessageExtra == null) {
                hqVoiceMessageExtra = "";
            }
            // Only the local path and the duration go into the bean; a null path becomes "".
            String localUriString = hqVoiceMessage.getLocalPath() != null ? hqVoiceMessage.getLocalPath().toString() : "";

            message = new MessageBean(hqVoiceMessageExtra, localUriString, hqVoiceMessage.getDuration(), messageDirection);
        } else if (messageContent instanceof FileMessage) {
            FileMessage fileMessage = (FileMessage) messageContent;
            String fileMessageExtra = fileMessage.getExtra();
            if (fileMessageExtra == null) {
                fileMessageExtra = "";
            }
            String mediaUrlString = fileMessage.getMediaUrl() != null ? fileMessage.getMediaUrl().toString() : "";
            // Uses the same constructor shape as the voice branch, passing 1 where the voice
            // branch passes the duration. A null media URL becomes "".
            message = new MessageBean(fileMessageExtra, mediaUrlString, 1, messageDirection);
        } else if (messageContent instanceof CommandMessage) {
            CommandMessage commandMessage = (CommandMessage) messageContent;
            // The command's name and data are copied as they are, without null checks.
            message = new MessageBean(1, commandMessage.getName(), commandMessage.getData(), messageDirection);
        } else if (messageContent instanceof RecallNotificationMessage) {
            // Only the direction is recorded for a recall notice.
            message = new MessageBean(messageDirection);
        } else if (messageContent != null) {
            // Any other non-null content becomes a bean with placeholder text, so unknown types
            // still appear in lists and history.
            message = new MessageBean("", "未知消息", messageDirection);
        }
        return message;
    }
}
