/* Stand-in for RongCloud IMLib's core enums: push notification levels and core error codes. */
package io.rong.imlib;

public interface IRongCoreEnum {
    enum PushNotificationLevel {
        PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE, PUSH_NOTIFICATION_LEVEL_DEFAULT, PUSH_NOTIFICATION_LEVEL_MENTION,
        PUSH_NOTIFICATION_LEVEL_MENTION_USERS, PUSH_NOTIFICATION_LEVEL_MENTION_ALL, PUSH_NOTIFICATION_LEVEL_BLOCKED
    }

    enum CoreErrorCode {
        /** No user is connected. */
        IPC_DISCONNECT
    }
}
