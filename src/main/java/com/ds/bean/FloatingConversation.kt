/*
 * Pairs an IM Conversation with a name, head image and selection flag.
 */
package com.ds.bean

import io.rong.imlib.model.Conversation

class FloatingConversation(
    var name: String,
    var conversation: Conversation,
    var isSelect: Boolean,
    var headImg: String
)
