/*
 * Holds one conversation message: its ids, times, direction, send status, MessageBean content, and
 * nowCount and maxCount values.
 */
package com.ds.bean

class ConversationBean(
    var targetId: String,
    var messageId: Int,
    var UId: String,
    var receivedTime: Long,
    var sentTime: Long,
    var readTime: Long,
    var messageDirection: String,
    var messageSendStatus: String,
    var senderUserId: String,
    var conversationType: String,
    var content: MessageBean,
    var nowCount: Int,
    var maxCount: Int
)
