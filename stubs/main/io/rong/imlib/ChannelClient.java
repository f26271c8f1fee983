/*
 * Stand-in for RongCloud IMLib's ChannelClient: per-conversation push notification levels of the
 * user connected on RongIMClient.getInstance(), kept with that user's conversations.
 */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;

public class ChannelClient {
    private static final ChannelClient instance = new ChannelClient();

    public static ChannelClient getInstance() {
        return instance;
    }

    /**
     * Levels live only in this process's memory, kept per connected user, instead of on
     * RongCloud's server as in the real SDK. With no user connected, the callback gets
     * IPC_DISCONNECT.
     */
    public void setConversationNotificationLevel(Conversation.ConversationType type, String targetId,
                                                 IRongCoreEnum.PushNotificationLevel level, IRongCoreCallback.OperationCallback callback) {
        RongIMClient client = RongIMClient.getInstance();
        RongIMClient.post(() -> {
            if (client.store() == null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                return;
            }
            client.store().levels.put(RongIMClient.key(type, targetId), level);
            callback.onSuccess();
        });
    }

    public void getConversationNotificationLevel(Conversation.ConversationType type, String targetId,
                                                 IRongCoreCallback.ResultCallback<IRongCoreEnum.PushNotificationLevel> callback) {
        RongIMClient client = RongIMClient.getInstance();
        RongIMClient.post(() -> {
            if (client.store() == null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                return;
            }
            callback.onSuccess(client.store().levels.getOrDefault(RongIMClient.key(type, targetId),
                    IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_DEFAULT));
        });
    }
}
