/*
 * Stand-in for RongCloud's IM client (RongCloud's SDK is not served from Maven Central): a small
 * working IM kept in memory. A "server" in this process keeps each user's store (messages with
 * their ids, directions, sent status and times; conversations with unread counts, top flags,
 * notification status and levels; the blacklist), routes messages between users, and keeps chat
 * rooms with their history. Each call answers its callback on the main looper, after a post that
 * stands for the server round trip.
 * There is no token service: the token given to connect is the user id. getInstance() is this
 * device's client; another client made with new RongIMClient(userId) stands for another user
 * signed in elsewhere, so that receiving can be exercised.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReceivedProfile;
import io.rong.message.CommandMessage;
import io.rong.message.ImageMessage;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.RecallNotificationMessage;

public class RongIMClient {
    public enum ErrorCode {
        /** No user is connected on this client. */
        IPC_DISCONNECT, PARAMETER_ERROR, REJECTED_BY_BLACKLIST, NOT_IN_CHATROOM, RC_CHATROOM_NOT_EXIST,
        RC_RECALL_PARAMETER_INVALID,
        /** A media file to upload is not there. */
        RC_MEDIA_EXCEPTION
    }

    public enum ConnectionErrorCode { RC_CONN_TOKEN_INCORRECT }

    public enum DatabaseOpenStatus { DATABASE_OPEN_SUCCESS }

    public enum TimestampOrder { RC_TIMESTAMP_DESC, RC_TIMESTAMP_ASC }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus { CONNECTED, UNCONNECTED, CONNECTING, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT }

        void onChanged(ConnectionStatus status);
    }

    public interface ReadReceiptListener {
        /** message: from the reader, its content a ReadReceiptMessage. */
        void onReadReceiptReceived(Message message);

        void onMessageReceiptRequest(Conversation.ConversationType type, String targetId, String messageUId);

        void onMessageReceiptResponse(Conversation.ConversationType type, String targetId, String messageUId, HashMap<String, Long> readers);
    }

    public interface OnRecallMessageListener {
        boolean onMessageRecalled(Message message, RecallNotificationMessage notification);
    }

    /** What the server and the device's database keep for one user. */
    static class Store {
        int nextMessageId = 1;
        final List<Message> messages = new ArrayList<>();
        final Map<String, Conversation> conversations = new LinkedHashMap<>();
        final Set<String> blacklist = new HashSet<>();
        final Map<String, Conversation.ConversationNotificationStatus> statuses = new HashMap<>();
        final Map<String, IRongCoreEnum.PushNotificationLevel> levels = new HashMap<>();
    }

    // The server: touched only on the main looper.
    private static final Map<String, Store> stores = new HashMap<>();
    private static final Map<String, RongIMClient> online = new HashMap<>();
    private static final Map<String, Set<String>> chatRoomMembers = new HashMap<>();
    private static final Map<String, List<Message>> chatRoomHistory = new HashMap<>();
    private static long lastTime;
    private static final RongIMClient instance = new RongIMClient();

    private String userId;
    private final List<OnReceiveMessageWrapperListener> receiveListeners = new ArrayList<>();
    private ConnectionStatusListener connectionStatusListener;
    private ReadReceiptListener readReceiptListener;
    private OnRecallMessageListener recallListener;

    private RongIMClient() {
    }

    /** Another user's client in this process, connected at once as userId. */
    public RongIMClient(String userId) {
        post(() -> goOnline(userId));
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    /** One in-memory server serves every app key here, and there is no push service to start. */
    public static void init(Context context, String appKey, boolean enablePush) {
    }

    /** The token is the user id; an empty one is refused. */
    public static void connect(String token, ConnectCallback callback) {
        post(() -> {
            if (token == null || token.trim().isEmpty()) {
                callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
                return;
            }
            instance.goOnline(token);
            callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
            callback.onSuccess(token);
        });
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        instance.connectionStatusListener = listener;
    }

    public static void addOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        instance.receiveListeners.add(listener);
    }

    public static void setReadReceiptListener(ReadReceiptListener listener) {
        instance.readReceiptListener = listener;
    }

    public static void setOnRecallMessageListener(OnRecallMessageListener listener) {
        instance.recallListener = listener;
    }

    /** Disconnects; the user's store stays on the server for the next connect. */
    public void logout() {
        post(() -> {
            if (userId != null) {
                online.remove(userId);
                for (Set<String> members : chatRoomMembers.values()) {
                    members.remove(userId);
                }
                userId = null;
                status(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
            }
        });
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, IRongCallback.ISendMessageCallback callback) {
        send(type, targetId, content, callback::onAttached, null, (message, error) -> {
            if (error == null) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, error);
            }
        });
    }

    /**
     * Uploads the image and sends it. This machine is the file server too: the local file is
     * where the image is kept, so its address becomes the remote one.
     */
    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                                 String pushData, SendImageMessageCallback callback) {
        ImageMessage image = (ImageMessage) content;
        send(type, targetId, content, callback::onAttached, message -> {
            if (image.getLocalUri() == null || image.getLocalUri().getPath() == null || !new File(image.getLocalUri().getPath()).isFile()) {
                return ErrorCode.RC_MEDIA_EXCEPTION;
            }
            callback.onProgress(message, 100);
            image.setRemoteUri(image.getLocalUri());
            return null;
        }, (message, error) -> {
            if (error == null) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, error);
            }
        });
    }

    /** Stores a message as sent by this user, without sending it. */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, ResultCallback<Message> callback) {
        post(() -> {
            Store store = store();
            if (store == null) {
                callback.onError(ErrorCode.IPC_DISCONNECT);
                return;
            }
            Message message = new Message(type, targetId, content);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSenderUserId(userId);
            message.setSentStatus(sentStatus);
            message.setSentTime(sentTime);
            message.setReceivedTime(now());
            add(store, message);
            callback.onSuccess(message);
        });
    }

    /** Answers null when there is no such conversation. */
    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        query(callback, store -> {
            Conversation conversation = store.conversations.get(key(type, targetId));
            return conversation == null ? null : snapshot(store, conversation);
        });
    }

    /** The conversations of those types, top ones first, then the latest first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        query(callback, store -> {
            List<Conversation> list = new ArrayList<>();
            for (Conversation conversation : store.conversations.values()) {
                if (Arrays.asList(types).contains(conversation.getConversationType())) {
                    list.add(snapshot(store, conversation));
                }
            }
            list.sort(Comparator.comparing(Conversation::isTop).thenComparingLong(Conversation::getSentTime).reversed());
            return list;
        });
    }

    /** Up to count messages older than oldestMessageId (newest first); -1 starts at the newest. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        query(callback, store -> {
            List<Message> list = new ArrayList<>();
            for (int i = store.messages.size() - 1; i >= 0 && list.size() < count; i--) {
                Message message = store.messages.get(i);
                if (key(message).equals(key(type, targetId)) && (oldestMessageId <= 0 || message.getMessageId() < oldestMessageId)) {
                    list.add(message);
                }
            }
            return list;
        });
    }

    /** Makes the conversation if there is none yet. */
    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> callback) {
        query(callback, store -> {
            conversation(store, type, targetId).setTop(isTop);
            return true;
        });
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        query(callback, store -> {
            store.statuses.put(key(type, targetId), status);
            return status;
        });
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        query(callback, store -> store.statuses.getOrDefault(key(type, targetId), Conversation.ConversationNotificationStatus.NOTIFY));
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        query(callback, store -> {
            int count = 0;
            for (Conversation conversation : store.conversations.values()) {
                count += conversation.getUnreadMessageCount();
            }
            return count;
        });
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        query(callback, store -> {
            Conversation conversation = store.conversations.get(key(type, targetId));
            return conversation == null ? 0 : conversation.getUnreadMessageCount();
        });
    }

    /** containBlocked false leaves out the conversations set to do not disturb. */
    public void getUnreadCount(Conversation.ConversationType[] types, boolean containBlocked, ResultCallback<Integer> callback) {
        query(callback, store -> {
            int count = 0;
            for (Conversation conversation : store.conversations.values()) {
                if (Arrays.asList(types).contains(conversation.getConversationType()) && (containBlocked
                        || snapshot(store, conversation).getNotificationStatus() != Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)) {
                    count += conversation.getUnreadMessageCount();
                }
            }
            return count;
        });
    }

    /** Answers false when there is no such conversation. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        query(callback, store -> {
            Conversation conversation = store.conversations.get(key(type, targetId));
            if (conversation != null) {
                conversation.setUnreadMessageCount(0);
            }
            return conversation != null;
        });
    }

    /** Tells targetId that this user has read what it sent up to timestamp: those messages become READ. */
    public void sendReadReceiptMessage(Conversation.ConversationType type, String targetId, long timestamp) {
        post(() -> {
            Store writer = stores.get(targetId);
            String reader = userId;
            if (reader == null || writer == null) {
                return;
            }
            post(() -> {
                long time = now();
                for (Message message : writer.messages) {
                    if (key(message).equals(key(type, reader)) && message.getMessageDirection() == Message.MessageDirection.SEND
                            && message.getSentStatus() == Message.SentStatus.SENT && message.getSentTime() <= timestamp) {
                        message.setSentStatus(Message.SentStatus.READ);
                        message.setReadTime(time);
                    }
                }
                RongIMClient client = online.get(targetId);
                if (client != null && client.readReceiptListener != null) {
                    Message receipt = new Message(type, reader, new ReadReceiptMessage());
                    receipt.setSenderUserId(reader);
                    receipt.setMessageDirection(Message.MessageDirection.RECEIVE);
                    receipt.setSentTime(time);
                    receipt.setReceivedTime(time);
                    client.readReceiptListener.onReadReceiptReceived(receipt);
                }
            });
        });
    }

    /** Deletes the conversation's messages; the conversation stays, with nothing unread. */
    public void deleteMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        query(callback, store -> {
            store.messages.removeIf(message -> key(message).equals(key(type, targetId)));
            Conversation conversation = store.conversations.get(key(type, targetId));
            if (conversation != null) {
                conversation.setUnreadMessageCount(0);
            }
            return true;
        });
    }

    /** Answers whether any of the messages was there. */
    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        if (messageIds == null || messageIds.length == 0) {
            post(() -> callback.onError(ErrorCode.PARAMETER_ERROR));
            return;
        }
        query(callback, store -> store.messages.removeIf(message -> Arrays.stream(messageIds).anyMatch(id -> id == message.getMessageId())));
    }

    /** Takes the conversation off the list; its messages stay. Answers whether it was there. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        query(callback, store -> store.conversations.remove(key(type, targetId)) != null);
    }

    /** Messages the user sends to this user are refused from now on. */
    public void addToBlacklist(String userId, OperationCallback callback) {
        operation(callback, store -> store.blacklist.add(userId));
    }

    public void removeFromBlacklist(String userId, OperationCallback callback) {
        operation(callback, store -> store.blacklist.remove(userId));
    }

    /**
     * Recalls a message this user sent: every copy of it (the sender's and the receivers') gets a
     * recall notice for content, and each receiver online is told.
     */
    public void recallMessage(Message message, String pushContent, ResultCallback<RecallNotificationMessage> callback) {
        post(() -> {
            if (userId == null) {
                callback.onError(ErrorCode.IPC_DISCONNECT);
                return;
            }
            if (message.getMessageDirection() != Message.MessageDirection.SEND || !userId.equals(message.getSenderUserId())
                    || message.getUId() == null) {
                callback.onError(ErrorCode.RC_RECALL_PARAMETER_INVALID);
                return;
            }
            post(() -> {
                RecallNotificationMessage notice = new RecallNotificationMessage();
                message.setContent(notice);
                for (Map.Entry<String, Store> user : stores.entrySet()) {
                    for (Message copy : user.getValue().messages) {
                        if (message.getUId().equals(copy.getUId())) {
                            copy.setContent(notice);
                            RongIMClient client = online.get(user.getKey());
                            if (client != null && client != this && client.recallListener != null) {
                                client.recallListener.onMessageRecalled(copy, notice);
                            }
                        }
                    }
                }
                callback.onSuccess(notice);
            });
        });
    }

    /** Joins the room, making it if there is none; then receives up to messageCount of its latest messages. */
    public void joinChatRoom(String chatRoomId, int messageCount, OperationCallback callback) {
        join(chatRoomId, messageCount, true, callback);
    }

    /** Joins a room that exists. */
    public void joinExistChatRoom(String chatRoomId, int messageCount, OperationCallback callback) {
        join(chatRoomId, messageCount, false, callback);
    }

    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        post(() -> {
            Set<String> members = chatRoomMembers.get(chatRoomId);
            if (userId == null) {
                callback.onError(ErrorCode.IPC_DISCONNECT);
            } else if (members == null || !members.remove(userId)) {
                callback.onError(ErrorCode.NOT_IN_CHATROOM);
            } else {
                callback.onSuccess();
            }
        });
    }

    /** Up to count of the room's messages sent before (DESC, newest first) or after (ASC) recordTime; 0 = from the end. */
    public void getChatroomHistoryMessages(String chatRoomId, long recordTime, int count, TimestampOrder order,
                                           IRongCallback.IChatRoomHistoryMessageCallback callback) {
        post(() -> {
            if (userId == null) {
                callback.onError(ErrorCode.IPC_DISCONNECT);
                return;
            }
            List<Message> history = new ArrayList<>(chatRoomHistory.getOrDefault(chatRoomId, new ArrayList<>()));
            boolean newestFirst = order == TimestampOrder.RC_TIMESTAMP_DESC;
            if (newestFirst) {
                java.util.Collections.reverse(history);
            }
            List<Message> list = new ArrayList<>();
            for (Message message : history) {
                boolean inRange = newestFirst ? recordTime <= 0 || message.getSentTime() < recordTime : message.getSentTime() > recordTime;
                if (inRange && list.size() < count) {
                    list.add(copy(message, chatRoomId, userId));
                }
            }
            callback.onSuccess(list, list.isEmpty() ? 0 : list.get(list.size() - 1).getSentTime());
        });
    }

    // ----- the in-memory server -----

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + ":" + targetId;
    }

    private static String key(Message message) {
        return key(message.getConversationType(), message.getTargetId());
    }

    /** The connected user's store, or null when no one is connected. */
    Store store() {
        return userId == null ? null : stores.get(userId);
    }

    /** Server time in ms, never the same twice. */
    private static long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private void goOnline(String user) {
        RongIMClient previous = online.put(user, this);
        if (previous != null && previous != this) {
            previous.userId = null;
            previous.status(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        }
        if (userId != null && !userId.equals(user)) {
            online.remove(userId);
        }
        stores.computeIfAbsent(user, u -> new Store());
        userId = user;
        status(ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    private void status(ConnectionStatusListener.ConnectionStatus status) {
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(status);
        }
    }

    private <T> void query(ResultCallback<T> callback, Function<Store, T> work) {
        post(() -> {
            Store store = store();
            if (store == null) {
                callback.onError(ErrorCode.IPC_DISCONNECT);
            } else {
                callback.onSuccess(work.apply(store));
            }
        });
    }

    private void operation(OperationCallback callback, Function<Store, Boolean> work) {
        query(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean changed) {
                callback.onSuccess();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        }, work);
    }

    private static Conversation conversation(Store store, Conversation.ConversationType type, String targetId) {
        return store.conversations.computeIfAbsent(key(type, targetId), k -> new Conversation(type, targetId));
    }

    /** The conversation with its latest message and notification status filled in. */
    private static Conversation snapshot(Store store, Conversation conversation) {
        String key = key(conversation.getConversationType(), conversation.getTargetId());
        Message latest = null;
        for (Message message : store.messages) {
            if (key(message).equals(key)) {
                latest = message;
            }
        }
        conversation.setLatest(latest);
        conversation.setNotificationStatus(store.statuses.getOrDefault(key, Conversation.ConversationNotificationStatus.NOTIFY));
        return conversation;
    }

    /** Stores the message under the next local id, in its conversation (made if needed). */
    private static void add(Store store, Message message) {
        message.setMessageId(store.nextMessageId++);
        store.messages.add(message);
        conversation(store, message.getConversationType(), message.getTargetId());
    }

    /** Chat room messages stay on the server, and commands are only delivered: neither is stored locally. */
    private static boolean stored(Conversation.ConversationType type, MessageContent content) {
        return type != Conversation.ConversationType.CHATROOM && !(content instanceof CommandMessage);
    }

    /** Notices (recalls, receipts) and commands don't count as unread. */
    private static boolean counted(MessageContent content) {
        return !(content instanceof CommandMessage || content instanceof RecallNotificationMessage || content instanceof ReadReceiptMessage);
    }

    /** A copy of a sent message as viewer sees it in the conversation targetId. */
    private static Message copy(Message sent, String targetId, String viewer) {
        Message message = new Message(sent.getConversationType(), targetId, sent.getContent());
        message.setSenderUserId(sent.getSenderUserId());
        message.setMessageDirection(viewer.equals(sent.getSenderUserId()) ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.SENT);
        message.setSentTime(sent.getSentTime());
        message.setReceivedTime(sent.getSentTime());
        message.setUId(sent.getUId());
        return message;
    }

    private void send(Conversation.ConversationType type, String targetId, MessageContent content,
                      java.util.function.Consumer<Message> attached, Function<Message, ErrorCode> upload,
                      BiConsumer<Message, ErrorCode> done) {
        post(() -> {
            Store store = store();
            Message message = new Message(type, targetId, content);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSenderUserId(userId);
            message.setSentStatus(Message.SentStatus.SENDING);
            message.setSentTime(now());
            message.setReceivedTime(message.getSentTime());
            if (store != null && stored(type, content)) {
                add(store, message);
            }
            attached.accept(message);
            post(() -> {
                ErrorCode error = userId == null ? ErrorCode.IPC_DISCONNECT : upload == null ? null : upload.apply(message);
                if (error == null) {
                    error = deliver(message);
                }
                message.setSentStatus(error == null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
                done.accept(message, error);
            });
        });
    }

    /**
     * The server's part of a send: private and system messages go to the target user (unless it
     * blacklisted the sender), group messages to every other user the server knows (no group
     * membership is kept here), chat room messages to the room's other members.
     */
    private static ErrorCode deliver(Message sent) {
        String from = sent.getSenderUserId();
        String conversationId = sent.getTargetId();
        Set<String> to = new HashSet<>();
        switch (sent.getConversationType()) {
            case CHATROOM:
                Set<String> members = chatRoomMembers.get(sent.getTargetId());
                if (members == null || !members.contains(from)) {
                    return ErrorCode.NOT_IN_CHATROOM;
                }
                to.addAll(members);
                break;
            case GROUP:
                to.addAll(stores.keySet());
                break;
            default:
                Store target = stores.computeIfAbsent(sent.getTargetId(), u -> new Store());
                if (target.blacklist.contains(from)) {
                    return ErrorCode.REJECTED_BY_BLACKLIST;
                }
                to.add(sent.getTargetId());
                conversationId = from;
        }
        to.remove(from);
        sent.setSentTime(now());
        sent.setUId(UUID.randomUUID().toString());
        if (sent.getConversationType() == Conversation.ConversationType.CHATROOM) {
            chatRoomHistory.computeIfAbsent(sent.getTargetId(), r -> new ArrayList<>()).add(sent);
        }
        for (String user : to) {
            Message received = copy(sent, conversationId, user);
            Store store = stores.get(user);
            if (stored(received.getConversationType(), received.getContent())) {
                add(store, received);
                if (counted(received.getContent())) {
                    Conversation conversation = conversation(store, received.getConversationType(), conversationId);
                    conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
                }
            }
            RongIMClient client = online.get(user);
            if (client != null) {
                client.receive(received);
            }
        }
        return null;
    }

    private void receive(Message message) {
        for (OnReceiveMessageWrapperListener listener : receiveListeners) {
            listener.onReceivedMessage(message, new ReceivedProfile(0, false));
        }
    }

    private void join(String chatRoomId, int messageCount, boolean create, OperationCallback callback) {
        post(() -> {
            if (userId == null) {
                callback.onError(ErrorCode.IPC_DISCONNECT);
                return;
            }
            if (!create && !chatRoomMembers.containsKey(chatRoomId)) {
                callback.onError(ErrorCode.RC_CHATROOM_NOT_EXIST);
                return;
            }
            chatRoomMembers.computeIfAbsent(chatRoomId, r -> new HashSet<>()).add(userId);
            callback.onSuccess();
            List<Message> history = chatRoomHistory.getOrDefault(chatRoomId, new ArrayList<>());
            for (Message message : history.subList(Math.max(0, history.size() - messageCount), history.size())) {
                receive(copy(message, chatRoomId, userId));
            }
        });
    }
}
