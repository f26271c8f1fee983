/*
 * Bridges a web page, reached through WebViewCocos, to RongIMClient. Each public static method
 * starts one IM action and answers asynchronously, either with a JSON map of "data" and a numeric
 * "tid" passed to callH5Back, or, for history, with one JSON message per call to
 * callMessageHistory. Image, voice and video files are first uploaded through AliOss and then sent
 * as TextMessages: the extra names the kind of message and the text is a JSON description of the
 * upload, which getMyMessageBean parses back on reading. The static state is shared: init must
 * supply the activity before any upload, setUserName supplies the sender name for push and recall
 * texts, and the sendMessages cache is what recallMessage falls back on.
 */
package com.ds.cocos;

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

public class RongImH5 {

    /**
     * Every member is static, so this object holds no state of its own. getInstance only hands
     * back the same object each time.
     */
    private static RongImH5 instance;
    /**
     * Set by init. The send*Msg methods dereference it, so init must run before them.
     */
    private static Cocos2dxActivity mContext;
    /**
     * This name prefixes the push content of every text message sent here, and it opens the
     * notification text of a recall. Until setUserName runs it is null, and string concatenation
     * then writes "null".
     */
    private static String pushName;
    /**
     * This maps a message id, written as decimal text, to the last Message seen with that id.
     * getMyConversationBean adds an entry for every message it converts, whether sent or loaded
     * from history. recallMessage reads it.
     */
    private static Map<String, Message> sendMessages = new HashMap<>();

    /**
     * The instance is created on the first call, and every later call returns it.
     */
    public static RongImH5 getInstance() {
        if (instance == null) instance = new RongImH5();
        return instance;
    }

    /**
     * Replaces the name used by later sends and recalls. Messages already sent keep the push text
     * they were built with.
     */
    public static void setUserName(String pushName) {
        RongImH5.pushName = pushName;
    }

    /******************************* 初始化 ****************************************/

    public static void init(Cocos2dxActivity mContext) {
        // Stores the activity in a static field. A later call replaces it for all following
        // uploads.
        RongImH5.mContext = mContext;
    }



    /******************************* 拓展函数 *************************************/

    private static Conversation.ConversationType getConversationType(String conversationtype) {
        // Matching is exact and case-sensitive. "group", "chatroom" and "system" pick their types.
        // Null, an empty string, "private", "Group" or any other text all fall back to PRIVATE.
        switch (conversationtype != null ? conversationtype : "") {
            case "group":
                return Conversation.ConversationType.GROUP;
            case "chatroom":
                return Conversation.ConversationType.CHATROOM;
            case "system":
                return Conversation.ConversationType.SYSTEM;
            default:
                return Conversation.ConversationType.PRIVATE;

        }
    }

    /******************************* 发送消息 ****************************************/
    //文本消息
    public static void sendTextMsg(String extra, String data, String conversationid, String conversationtype) {
        // Sends data as the message text unchanged. The switch below only changes the separate
        // push content that the IM server shows in notifications.
        TextMessage textMessage = TextMessage.obtain(data);
        textMessage.setExtra(extra);
        String msg = textMessage.getExtra();
        // extra must not be null, because a switch on a String dereferences it. A known extra such
        // as "giftMsg" replaces data with a bracketed label, so the push shows the label and not
        // the JSON body. An unlisted extra leaves data as it came in.
        switch (msg) {
            case "imgMsg":
                data = "[图片]";
                break;
            case "videoMsg":
                data = "[视频]";
                break;
            case "voiceMsg":
                data = "[语音]";
                break;
            case "say_hello":
                data = "[打招呼]";
                break;
            case "giftMsg":
                data = "[礼物]";
                break;
            case "globalTips":
                data = "[打招呼礼物提示]";
                break;
            case "giveMsg":
                data = "[礼物赠送]";
                break;
            case "serviceCard":
                data = "[服务]";
                break;
            case "worksshare":
                data = "[作品]";
                break;
            case "dressupgive":
                data = "[装扮]";
                break;
            case "roomInvite":
                data = "[房间邀请]";
                break;
            case "giftTimeOut":
            case "giftTimeOutUser":
                data = "[礼物提示]";
                break;
        }

        // Push content is pushName, a full-width colon, then data. For example, with pushName "P",
        // extra "imgMsg" and data '{"objectName":...}', the push reads "P：[图片]". With extra "note"
        // and data "hi" it reads "P：hi". No push data is passed.
        RongIMClient.getInstance().sendMessage(getConversationType(conversationtype), conversationid, textMessage, pushName + "：" + data, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {
            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                // The message goes through getMyConversationBean, which also caches it in
                // sendMessages for later recall. The reply carries tid 19099.
                Gson gson = new GsonBuilder().setLenient().create();
                Map<String, Object> map = new HashMap<>();
                map.put("data", getMyConversationBean(message));
                map.put("tid", 19099);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                // The error reply has the same tid and shape as the success reply. The page tells
                // the two apart only by the bean's status, which getMyConversationBean sets to
                // "failed" for FAILED or CANCELED messages.
                Gson gson = new GsonBuilder().setLenient().create();
                Map<String, Object> map = new HashMap<>();
                map.put("data", getMyConversationBean(message));
                map.put("tid", 19099);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
        });
    }

    // 发送图片消息
    public static void sendImgMsg(String extra, String OSSurl, String imgPath, String conversationid, String conversationtype) {
        // Needs init to have run. The whole upload setup, including the toast shown when no OSS
        // client exists, is posted to the activity's UI thread, so this method returns before any
        // upload starts.
        mContext.runOnUiThread(() -> {
            PutObjectRequest put = new PutObjectRequest(Config.BUCKET_NAME, OSSurl, imgPath);
            // This is a one-slot holder, because the anonymous callback can only capture
            // effectively final locals. It is filled after asyncPutObject returns, so it stays
            // null inside any callback that runs before that assignment.
            final OSSAsyncTask[] current = new OSSAsyncTask[1];
            // 可以在此绑定进度监听，查看上传进度
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    // Logs the percentage done. For example, 512 of 2048 bytes logs 25.0. The math
                    // is in double, so a totalSize of 0 logs NaN or Infinity instead of throwing.
                    Log.d("上传进度", "pro: " + (float) (currentSize * 1.0 / totalSize * 100.0));
                }
            });
            // Without an OSS client the method stops here after a toast. No upload starts, no
            // message is sent and the page gets no reply.
            if (AliOss.getInstance().getOSS() == null) {
                ToastUtils.show("聊天服务器链接失败~");
                return;
            }
            // Uploads the local file at imgPath to the object key OSSurl in Config.BUCKET_NAME.
            // The callbacks below decide whether a message is sent.
            OSSAsyncTask task = AliOss.getInstance().getOSS().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // Builds the message text, for example
                    // {"objectName":"<OSSurl>","localUrl":"<imgPath>","status":"Success","extra":"<extra>"}.
                    // getMyMessageBean later turns this back into a map when extra is not empty.
                    Gson gson = new Gson();
                    Map<String, Object> myMessage = new HashMap<>();
                    myMessage.put("objectName", OSSurl);
                    myMessage.put("localUrl", imgPath);
                    myMessage.put("status", "Success");
                    myMessage.put("extra", extra);

                    // The same extra is passed on, so sendTextMsg both tags the message and picks
                    // the push label from it.
                    sendTextMsg(extra, gson.toJson(myMessage), conversationid, conversationtype);
                    // Releases the shared AliOss task slot only while it still holds this upload.
                    // A task that a newer upload registered in the meantime is neither cancelled
                    // nor cleared.
                    if (current[0] != null && AliOss.getInstance().getTask() == current[0]) {
                        AliOss.getInstance().getTask().cancel();
                        AliOss.getInstance().clearTask();
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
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
            });
            // The task is recorded here and also in AliOss's single shared slot, replacing
            // whatever task was there before.
            current[0] = task;
            AliOss.getInstance().setTask(task);
        });

    }

    /**
     * Works like sendImgMsg, but the text also carries voiceDuration. That field is written as an
     * int, and getMyMessageBean's untyped Gson parse reads it back as a Double, so 3 comes back as
     * 3.0.
     */
    public static void sendVoiceMsg(String extra, String OSSurl, String voicePath, int duration, String conversationid, String conversationtype) {
        mContext.runOnUiThread(() -> {
            PutObjectRequest put = new PutObjectRequest(Config.BUCKET_NAME, OSSurl, voicePath);
            final OSSAsyncTask[] current = new OSSAsyncTask[1];
            // 可以在此绑定进度监听，查看上传进度
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("上传进度", "pro: " + (float) (currentSize * 1.0 / totalSize * 100.0));
                }
            });
            if (AliOss.getInstance().getOSS() == null) {
                ToastUtils.show("聊天服务器链接失败~");
                return;
            }
            // Uploads voicePath to the key OSSurl. The message is sent only from the success
            // callback below.
            OSSAsyncTask task = AliOss.getInstance().getOSS().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Gson gson = new Gson();
                    Map<String, Object> myMessage = new HashMap<>();
                    myMessage.put("objectName", OSSurl);
                    myMessage.put("localUrl", voicePath);
                    myMessage.put("status", "Success");
                    myMessage.put("voiceDuration", duration);
                    myMessage.put("extra", extra);

                    sendTextMsg(extra, gson.toJson(myMessage), conversationid, conversationtype);
                    // This releases the slot the same way the image path does: only while the slot
                    // still holds this voice upload.
                    if (current[0] != null && AliOss.getInstance().getTask() == current[0]) {
                        AliOss.getInstance().getTask().cancel();
                        AliOss.getInstance().clearTask();
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }
                    // Failure handling matches the image path: toasts only, with no message and no
                    // reply to the page.
                    if (serviceException != null) {
                        // 服务异常
                        ToastUtils.show(serviceException.getErrorCode() + "---" + serviceException.getRawMessage());
                    }
                    ToastUtils.show("聊天服务器链接失败~");
                }
            });
            current[0] = task;
            AliOss.getInstance().setTask(task);
        });
    }

    /**
     * Uploads in two steps. The cover image goes first, and the video upload starts only from the
     * cover's success callback, so one message is sent only after both files are stored. If either
     * upload fails, nothing is sent.
     */
    public static void sendVideoMsg(String extra, String imgOSSurl, String imgPath, String videoOSSurl, String videoPath, String conversationid, String conversationtype) {
        mContext.runOnUiThread(() -> {
            // The cover image at imgPath goes to imgOSSurl.
            PutObjectRequest put = new PutObjectRequest(Config.BUCKET_NAME, imgOSSurl, imgPath);
            final OSSAsyncTask[] coverTask = new OSSAsyncTask[1];
            // 可以在此绑定进度监听，查看上传进度
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("上传进度", "pro: " + (float) (currentSize * 1.0 / totalSize * 100.0));
                }
            });
            if (AliOss.getInstance().getOSS() == null) {
                ToastUtils.show("聊天服务器链接失败~");
                return;
            }
            OSSAsyncTask task1 = AliOss.getInstance().getOSS().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // The cover's task is released before the video task is registered, so the
                    // shared slot goes straight from the cover upload to the video upload.
                    if (coverTask[0] != null && AliOss.getInstance().getTask() == coverTask[0]) {
                        AliOss.getInstance().getTask().cancel();
                        AliOss.getInstance().clearTask();
                    }
                    // The video at videoPath goes to videoOSSurl. Its progress and completion are
                    // tracked separately from the cover's.
                    PutObjectRequest putt = new PutObjectRequest(Config.BUCKET_NAME, videoOSSurl, videoPath);
                    final OSSAsyncTask[] videoTask = new OSSAsyncTask[1];
                    // 可以在此绑定进度监听，查看上传进度
                    putt.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                        @Override
                        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                            Log.d("上传进度", "pro: " + (float) (currentSize * 1.0 / totalSize * 100.0));
                        }
                    });
                    // The OSS client is checked again. If it is gone at this point, the cover
                    // stays uploaded but no video upload or message follows.
                    if (AliOss.getInstance().getOSS() == null) {
                        ToastUtils.show("聊天服务器链接失败~");
                        return;
                    }
                    OSSAsyncTask task2 = AliOss.getInstance().getOSS().asyncPutObject(putt, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            // The key names here differ from the image and voice messages: imgurl
                            // and mediaurl hold the object keys, and localUrl and medialocalurl
                            // hold the local paths.
                            Gson gson = new Gson();
                            Map<String, Object> myMessage = new HashMap<>();
                            myMessage.put("imgurl", imgOSSurl);
                            myMessage.put("localUrl", imgPath);
                            myMessage.put("status", "Success");
                            myMessage.put("mediaurl", videoOSSurl);
                            myMessage.put("medialocalurl", videoPath);
                            myMessage.put("extra", extra);

                            sendTextMsg(extra, gson.toJson(myMessage), conversationid, conversationtype);
                            // Only the video task is checked at this point, because the cover's
                            // slot entry was already cleared before this upload started.
                            if (videoTask[0] != null && AliOss.getInstance().getTask() == videoTask[0]) {
                                AliOss.getInstance().getTask().cancel();
                                AliOss.getInstance().clearTask();
                            }
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            // 请求异常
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
                    });
                    // Both assignments run inside the cover's success callback, after the second
                    // asyncPutObject returns.
                    videoTask[0] = task2;
                    AliOss.getInstance().setTask(task2);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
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
            });
            // The cover task is registered first. The video task later replaces it in AliOss's
            // slot.
            coverTask[0] = task1;
            AliOss.getInstance().setTask(task1);
        });
    }

    // 发送命令消息
    public static void sendCommandMsg(String commandname, String commanddata, String targetId) {
        // The command name and data go into a CommandMessage unchanged.
        CommandMessage commandMessage = CommandMessage.obtain(commandname, commanddata);
        String title = "一条命令消息";
        // Always sends to a PRIVATE conversation with targetId. The push content is the fixed
        // title repeated around a full-width colon, and the push data is an empty string.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, commandMessage, title + "：" + title, "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {
            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                // Both outcomes reply with tid 19102 and the converted bean, which is also cached
                // for recall.
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", getMyConversationBean(message));
                map.put("tid", 19102);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("data", getMyConversationBean(message));
                map.put("tid", 19102);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
        });
    }

    /******************************* 获取会话 ****************************************/
    //获取会话
    public static void getConversationSystem(String targetId) {
        // Looks up one SYSTEM conversation by targetId. Every result path ends in callH5List.
        List<ConversationListBean> rlist = new ArrayList<>();
        Gson gson = new Gson();
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.SYSTEM, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                // When there is no such conversation, the reply carries an empty list.
                if (conversation == null) {
                    callH5List(rlist);
                    return;
                }
                MessageContent messageContent = conversation.getLatestMessage();
                // messagebean is null only when the latest message content is null. In that case
                // the conversation is left out and the list stays empty.
                MessageBean messagebean = getMyMessageBean(messageContent, "");
                String conversationType = "";
                // Types outside the four listed cases leave conversationType as an empty string.
                switch (conversation.getConversationType()) {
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

                // "1" means notifications are on (NOTIFY). Any other status, such as
                // DO_NOT_DISTURB, becomes "0".
                String blackStatus = conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.NOTIFY ? "1" : "0";
                if (messagebean != null) {
                    ConversationListBean myConversationBean = new ConversationListBean(conversation.getTargetId(), conversation.getConversationTitle(), conversation.getUnreadMessageCount(),
                            conversation.isTop(), conversation.getReceivedTime(), conversation.getSentTime(), conversation.getLatestMessageId(), conversationType, conversation.getSenderUserId(), blackStatus, messagebean);
                    rlist.add(myConversationBean);
                }
                callH5List(rlist);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callH5List(rlist);
            }
        });

    }

    /**
     * getConversationSystem's reply, as RongIm's Lua version answers: a list of zero or one
     * conversation (none when there is no such conversation or on error), under the system
     * message tid 19103.
     */
    private static void callH5List(List<ConversationListBean> rlist) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", rlist);
        map.put("tid", 19103);
        WebViewCocos.getInstance().callH5Back(new Gson().toJson(map));
    }

    //获取所有会话列表
    public static void getConversationListByPage(int index, int number) {
        // Asks for SYSTEM, PRIVATE and GROUP conversations in a single call. The whole list is
        // answered at once under tid 19103, the same tid that getConversationSystem uses.
        List<ConversationListBean> rlist = new ArrayList<>();
        Gson gson = new Gson();
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // A null list is answered as an empty list, not as an error.
                if (conversations == null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("data", rlist);
                    map.put("tid", 19103);
                    WebViewCocos.getInstance().callH5Back(gson.toJson(map));
                    return;
                }
                // Each conversation becomes a ConversationListBean in the order the SDK returned
                // it. Type names and blackStatus are derived the same way as in
                // getConversationSystem.
                for (int i = 0; i < conversations.size(); i++) {
                    MessageContent messageContent = conversations.get(i).getLatestMessage();
                    MessageBean messagebean = getMyMessageBean(messageContent, "");
                    String conversationType = "";
                    switch (conversations.get(i).getConversationType()) {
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
                    String blackStatus = conversations.get(i).getNotificationStatus() == Conversation.ConversationNotificationStatus.NOTIFY ? "1" : "0";
                    // Conversations whose latest message content is null are skipped, so the reply
                    // can hold fewer entries than the SDK returned.
                    if (messagebean == null) continue;
                    ConversationListBean myConversationBean = new ConversationListBean(conversations.get(i).getTargetId(),
                            conversations.get(i).getConversationTitle(),
                            conversations.get(i).getUnreadMessageCount(),
                            conversations.get(i).isTop(),
                            conversations.get(i).getReceivedTime(),
                            conversations.get(i).getSentTime(),
                            conversations.get(i).getLatestMessageId(), conversationType, conversations.get(i).getSenderUserId(), blackStatus, messagebean);
                    rlist.add(myConversationBean);
                }
                Map<String, Object> map = new HashMap<>();
                map.put("data", rlist);
                map.put("tid", 19103);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Map<String, Object> map = new HashMap<>();
                map.put("data", rlist);
                map.put("tid", 19103);
                WebViewCocos.getInstance().callH5Back(gson.toJson(map));
            }
        }, Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);

    }


    //获取消息
    public static void getHistoryMessagesFirst(int count, String conversationid, String conversationtype) {
        // First confirms that the conversation lookup succeeds. Any success, even with a null
        // conversation, goes on to load history from start id -1. A lookup error sends an empty
        // string instead.
        List<ConversationBean> conversationBeans = new ArrayList<>();
        Gson gson = new Gson();
        RongIMClient.getInstance().getConversation(getConversationType(conversationtype), conversationid, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                getHistoryMessages(count, conversationid, conversationtype, -1);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                WebViewCocos.getInstance().callMessageHistory("");
            }
        });
    }

    /**
     * Streams each message in the page as its own callMessageHistory call, not as one list. An
     * empty string tells the page there is nothing to load, either because no messages came back
     * or because of an error.
     */
    public static void getHistoryMessages(int count, String conversationid, String conversationtype, int stratMsgid) {
        List<ConversationBean> conversationBeans = new ArrayList<>();
        // stratMsgid and count pass straight to the SDK. getHistoryMessagesFirst passes -1 as the
        // start id for the first page.
        RongIMClient.getInstance().getHistoryMessages(getConversationType(conversationtype), conversationid, stratMsgid, count, new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
            @Override
            public void onSuccess(List<io.rong.imlib.model.Message> messages) {
                if (messages == null || messages.size() == 0) {
                    WebViewCocos.getInstance().callMessageHistory("");
                    return;
                }

                // nowCount is the 0-based position and maxCount is the page size. For example,
                // three messages arrive as (0,3), (1,3), (2,3). If the second message converts to
                // null, it is skipped and the page receives only (0,3) and (2,3).
                for (int j = 0; j < messages.size(); j++) {
                    ConversationBean conversationBean = getMyConversationBean(messages.get(j));
                    if (conversationBean != null) {
                        Gson gson = new Gson();
                        conversationBean.setNowCount(j);
                        conversationBean.setMaxCount(messages.size());
                        WebViewCocos.getInstance().callMessageHistory(gson.toJson(conversationBean));
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                WebViewCocos.getInstance().callMessageHistory("");
            }
        });

    }

    //会话置顶
    public static void setConversationToTop(String conversationtype, String conversationid, boolean top) {
        // Replies "1" on success and "0" on error under tid 19104. The Boolean the SDK returns is
        // not checked.
        RongIMClient.getInstance().setConversationToTop(getConversationType(conversationtype), conversationid, top, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", "1");
                rmap.put("tid", 19104);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", "0");
                rmap.put("tid", 19104);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }
        });
    }

    //设置该会话消息免打扰
    public static void setConversationNotificationStatus(String conversationtype, String targetid, boolean pushTure) {
        Conversation.ConversationNotificationStatus pushstatus;
        // true selects NOTIFY and false selects DO_NOT_DISTURB.
        if (pushTure) {
            pushstatus = Conversation.ConversationNotificationStatus.NOTIFY;
        } else {
            pushstatus = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        }
        // Success replies "1" whatever status the SDK echoes back. Only an error replies "0".
        RongIMClient.getInstance().setConversationNotificationStatus(getConversationType(conversationtype), targetid, pushstatus, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", "1");
                rmap.put("tid", 19105);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", "0");
                rmap.put("tid", 19105);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }
        });
    }

    //获取所有未读的消息数量
    public static void getUnReadNumAll() {
        // Replies under tid 19106 with the total unread count across conversations.
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                // The count is sent as text, e.g. "5". On error "0" is sent.
                rmap.put("data", integer.toString());
                rmap.put("tid", 19106);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", "0");
                rmap.put("tid", 19106);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }
        });
    }

    //清除该会话信息未读数量
    public static void cleanUnReadMsgNum(String conversationid, String conversationtype) {
        // The SDK's Boolean is passed through as "1" or "0", and an error also gives "0".
        RongIMClient.getInstance().clearMessagesUnreadStatus(getConversationType(conversationtype), conversationid, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", aBoolean ? "1" : "0");
                rmap.put("tid", 19107);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", "0");
                rmap.put("tid", 19107);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }
        });
    }

    //发送回执消息
    public static void sendReadReceiptMessage(String conversationid, String lastmessageid) {
        // This runs synchronously with no callback. A lastmessageid that is not a decimal long
        // makes Long.parseLong throw NumberFormatException before any reply is sent. The
        // conversation type is always PRIVATE.
        RongIMClient.getInstance().sendReadReceiptMessage(Conversation.ConversationType.PRIVATE, conversationid, Long.parseLong(lastmessageid));
        // Because the SDK call reports no outcome here, "1" is sent as soon as the call returns.
        Gson gson = new Gson();
        Map<String, Object> rmap = new HashMap<>();
        rmap.put("data", "1");
        rmap.put("tid", 19108);
        WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
    }

    //清除会话的所有消息
    public static void deleteMessages(String conversationtype, String conversationid) {
        // Deletes every message in the conversation and keeps the conversation itself. The SDK's
        // Boolean becomes "1" or "0".
        RongIMClient.getInstance().deleteMessages(getConversationType(conversationtype), conversationid, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", aBoolean ? "1" : "0");
                rmap.put("tid", 19109);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", "0");
                rmap.put("tid", 19109);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }
        });
    }

    //移除会话
    public static void removeMessages(String type, String conversationid) {
        // Calls removeConversation on the given type and id. The SDK's Boolean is passed through
        // as "1" or "0" under tid 19110.
        RongIMClient.getInstance().removeConversation(getConversationType(type), conversationid, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", aBoolean ? "1" : "0");
                rmap.put("tid", 19110);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", "0");
                rmap.put("tid", 19110);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }
        });
    }

    //删除单条消息
    public static void deleteMsg(int messageid) {
        // The single id is wrapped in an array, because the SDK's delete-by-id call takes a list
        // of ids.
        int[] messageids = new int[]{messageid};
        RongIMClient.getInstance().deleteMessages(messageids, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                // Here success always replies "1", while deleteMessages above forwards the SDK's
                // Boolean.
                rmap.put("data", "1");
                rmap.put("tid", 19118);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", "0");
                rmap.put("tid", 19118);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }
        });
    }

    //添加黑名单
    public static void addBlackList(String theuserid) {
        // The user id goes to the SDK unchanged. The reply is "1" or "0" under tid 19111.
        RongIMClient.getInstance().addToBlacklist(theuserid, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", "1");
                rmap.put("tid", 19111);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", "0");
                rmap.put("tid", 19111);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }
        });
    }

    //移除黑名单
    public static void removeBlackList(String theuserid) {
        // This mirrors addBlackList, replying under tid 19112.
        RongIMClient.getInstance().removeFromBlacklist(theuserid, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", "1");
                rmap.put("tid", 19112);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Gson gson = new Gson();
                Map<String, Object> rmap = new HashMap<>();
                rmap.put("data", "0");
                rmap.put("tid", 19112);
                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
            }
        });
    }

    //撤回消息
    public static void recallMessage(String conversationtype, String targetId, int messageid) {
        // Asks local history for one message older than messageid + 1, which is the message itself
        // when it still exists. For example, id 42 starts the search at 43 and normally returns
        // 42.
        RongIMClient.getInstance().getHistoryMessages(getConversationType(conversationtype),
                targetId, messageid + 1, 1, new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
                    @Override
                    public void onSuccess(List<io.rong.imlib.model.Message> messages) {
                        Message message;
                        // When the message is gone (deleted), history answers an older one, which
                        // is not the one to recall.
                        if (messages != null && messages.size() > 0 && messages.get(0).getMessageId() == messageid) {
                            message = messages.get(0);
                        } else {
                            // When local history doesn't hold it, the message is taken from
                            // sendMessages, which holds every message that has passed through
                            // getMyConversationBean. Without an entry there, the recall is
                            // reported as failed with "0".
                            message = sendMessages.get(String.valueOf(messageid));
                            if (message == null) {
                                Gson gson = new Gson();
                                Map<String, Object> rmap = new HashMap<>();
                                rmap.put("data", "0");
                                rmap.put("tid", 19113);
                                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
                                return;
                            }
                        }
                        // The recall notification text is pushName followed by a fixed phrase.
                        RongIMClient.getInstance().recallMessage(message, pushName + "撤回了一条消息", new RongIMClient.ResultCallback<RecallNotificationMessage>() {
                            @Override
                            public void onSuccess(RecallNotificationMessage recallNotificationMessage) {
                                Gson gson = new Gson();
                                Map<String, Object> rmap = new HashMap<>();
                                // On success the recalled id is returned as text, for example
                                // "42". "0" stands for failure in every other reply under tid
                                // 19113.
                                rmap.put("data", "" + messageid);
                                rmap.put("tid", 19113);
                                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                Gson gson = new Gson();
                                Map<String, Object> rmap = new HashMap<>();
                                rmap.put("data", "0");
                                rmap.put("tid", 19113);
                                WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
                            }
                        });
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // A history lookup error counts as a failed recall, and sendMessages is
                        // not consulted.
                        Gson gson = new Gson();
                        Map<String, Object> rmap = new HashMap<>();
                        rmap.put("data", "0");
                        rmap.put("tid", 19113);
                        WebViewCocos.getInstance().callH5Back(gson.toJson(rmap));
                    }
                });
    }

    //跳转系统设置
    public static void goNotificationSetting() {
        // Opens this app's notification settings, as the game's RongIm does.
        RongIm.goNotificationSetting();
    }

    // 自己的会话转换
    private static ConversationBean getMyConversationBean(io.rong.imlib.model.Message message) {
        // Runs before any conversion, so a message is cached even when this method then returns
        // null for it.
        sendMessages.put(String.valueOf(message.getMessageId()), message);
        String status = "";
        // These are applied in sequence, and each later check overwrites only on its own match.
        // READ gives "read", SENT gives "sent", FAILED or CANCELED gives "failed", and any other
        // status, such as SENDING, leaves an empty string.
        status = message.getSentStatus() == Message.SentStatus.READ ? "read" : "";
        status = message.getSentStatus() == Message.SentStatus.SENT ? "sent" : status;
        status = (message.getSentStatus() == Message.SentStatus.FAILED || message.getSentStatus() == Message.SentStatus.CANCELED) ? "failed" : status;
        // Only RECEIVE gives "receive". Every other direction is treated as "send".
        String othersts = message.getMessageDirection() == Message.MessageDirection.RECEIVE ? "receive" : "send";
        String senderid = message.getSenderUserId() == null ? "" : message.getSenderUserId();
        String conversationtype = "";
        switch (message.getConversationType()) {
            case PRIVATE:
                conversationtype = Conversation.ConversationType.PRIVATE.getName();
                break;
            case GROUP:
                conversationtype = Conversation.ConversationType.GROUP.getName();
                break;
            case CHATROOM:
                conversationtype = Conversation.ConversationType.CHATROOM.getName();
                break;
            case SYSTEM:
                conversationtype = Conversation.ConversationType.SYSTEM.getName();
                break;
        }

        // othersts is passed through so the message bean also knows its direction.
        MessageBean myMessageBean = getMyMessageBean(message.getContent(), othersts);
        ConversationBean rm;
        if (myMessageBean != null) {
            // Both counts start at 0. getHistoryMessages overwrites them for history items, while
            // send replies keep 0 and 0.
            rm = new ConversationBean(message.getTargetId(), message.getMessageId(),
                    message.getUId() != null ? message.getUId() : "",
                    message.getReceivedTime(), message.getSentTime(), message.getReadTime(),
                    othersts, status, senderid, conversationtype, myMessageBean, 0, 0);
            return rm;
        } else {
            // Null comes back only when getMyMessageBean returns null, that is, when the message
            // content is null.
            return null;
        }
    }

    /**
     * Picks the MessageBean constructor by content type and turns null fields into empty strings.
     * It returns null only for null content, which callers treat as a signal to skip the message.
     */
    private static MessageBean getMyMessageBean(MessageContent messageContent, String othersts) {
        MessageBean messageBean;
        if (messageContent instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageContent;
            String extra = textMessage.getExtra();
            extra = extra == null ? "" : extra;
            // A non-empty extra marks a text whose body is the JSON written by one of the upload
            // methods, or by the page for other tagged messages.
            if (!extra.equals("")) {
                String jsData = textMessage.getContent();
                try {
                    Gson gson = new GsonBuilder().setLenient().create();
                    // The body is parsed leniently into an untyped map, where Gson makes every
                    // number a Double. For example, {"voiceDuration":3} yields 3.0.
                    Map<String, Object> map = gson.fromJson(jsData, new HashMap().getClass());
                    messageBean = new MessageBean(extra, map, othersts);
                } catch (Exception e) {
                    // A body that fails to parse falls back to plain text. The extra is dropped,
                    // so the page sees an untagged message.
                    messageBean = new MessageBean("", textMessage.getContent() == null ? "" : textMessage.getContent(), othersts);
                }
            } else {
                // An empty extra means plain text, and a null content becomes an empty string.
                messageBean = new MessageBean(extra, textMessage.getContent() != null ? textMessage.getContent() : "", othersts);
            }
        } else if (messageContent instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) messageContent;
            String extra = imageMessage.getExtra();
            extra = extra == null ? "" : extra;
            // Each of the remote, thumbnail and local URIs becomes a string, or an empty string
            // when it is absent.
            String Url = imageMessage.getRemoteUri() == null ? "" : imageMessage.getRemoteUri().toString();
            String thumbUri = imageMessage.getThumUri() == null ? "" : imageMessage.getThumUri().toString();
            String localuri = imageMessage.getLocalUri() != null ? imageMessage.getLocalUri().toString() : "";
            messageBean = new MessageBean(extra,
                    Url, localuri, thumbUri, othersts
            );
        } else if (messageContent instanceof HQVoiceMessage) {
            HQVoiceMessage voiceMessage = (HQVoiceMessage) messageContent;
            String extra = voiceMessage.getExtra();
            extra = extra == null ? "" : extra;
            // A local file path is preferred over the remote media URL. An empty string is used
            // only when both are null.
            messageBean = new MessageBean(extra,
                    voiceMessage.getLocalPath() != null ? voiceMessage.getLocalPath().toString() : voiceMessage.getMediaUrl() != null ? voiceMessage.getMediaUrl().toString() : "",
                    voiceMessage.getDuration(), othersts);
        } else if (messageContent instanceof FileMessage) {
            FileMessage fileMessage = (FileMessage) messageContent;
            String extra = fileMessage.getExtra();
            extra = extra == null ? "" : extra;
            String url = fileMessage.getMediaUrl() != null ? fileMessage.getMediaUrl().toString() : "";
            // A file message passes only its remote URL, or an empty string when there is none.
            messageBean = new MessageBean(extra, url, 1, othersts);

        } else if (messageContent instanceof CommandMessage) {
            CommandMessage commandMessage = (CommandMessage) messageContent;
            // The command's name and data are passed through unchanged.
            messageBean = new MessageBean(1, commandMessage.getName(), commandMessage.getData(),
                    othersts);
        } else if (messageContent instanceof RecallNotificationMessage) {
            // A recall notice carries only the direction, with no content.
            messageBean = new MessageBean(othersts);
        } else {
            if (messageContent == null) {
                return null;
            }
            // Any other content type becomes a text bean with a fixed placeholder and an empty
            // extra, so it still reaches the page.
            messageBean = new MessageBean("", "未知消息", othersts);
        }
        return messageBean;
    }

}
