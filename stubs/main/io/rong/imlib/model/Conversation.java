/*
 * Stand-in for RongCloud IMLib's Conversation: one entry of a user's conversation list, with its
 * unread count, top flag, notification status and latest message.
 */
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE("private"), GROUP("group"), CHATROOM("chatroom"), SYSTEM("system");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum ConversationNotificationStatus { DO_NOT_DISTURB, NOTIFY }

    private final ConversationType conversationType;
    private final String targetId;
    private int unreadMessageCount;
    private boolean top;
    private ConversationNotificationStatus notificationStatus = ConversationNotificationStatus.NOTIFY;
    private Message latest;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() { return conversationType; }

    public String getTargetId() { return targetId; }

    /** No user or group profiles are kept here, so every title is empty. */
    public String getConversationTitle() { return ""; }

    public int getUnreadMessageCount() { return unreadMessageCount; }

    public void setUnreadMessageCount(int unreadMessageCount) { this.unreadMessageCount = unreadMessageCount; }

    public boolean isTop() { return top; }

    public void setTop(boolean top) { this.top = top; }

    public ConversationNotificationStatus getNotificationStatus() { return notificationStatus; }

    public void setNotificationStatus(ConversationNotificationStatus status) { this.notificationStatus = status; }

    /** The latest message, or null when the conversation holds none; the getters below read it. */
    public void setLatest(Message latest) { this.latest = latest; }

    public MessageContent getLatestMessage() { return latest == null ? null : latest.getContent(); }

    public int getLatestMessageId() { return latest == null ? 0 : latest.getMessageId(); }

    public long getSentTime() { return latest == null ? 0 : latest.getSentTime(); }

    public long getReceivedTime() { return latest == null ? 0 : latest.getReceivedTime(); }

    public String getSenderUserId() { return latest == null ? null : latest.getSenderUserId(); }
}
