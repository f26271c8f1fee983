/*
 * Describes one conversation list entry: its title, unread count, isTop flag, times, status and
 * latest MessageBean.
 */
package com.ds.bean

class ConversationListBean(
    var targetId: String,
    var conversationTitle: String,
    var unreadMessageCount: Int,
    var isTop: Boolean,
    var receivedTime: Long,
    var sentTime: Long,
    var latestMessageId: Int,
    var conversationType: String,
    var senderUserId: String,
    var conversationStatus: String,
    var latestMessage: MessageBean,
)
