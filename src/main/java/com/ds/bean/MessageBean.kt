/*
 * Holds one chat message. Each secondary constructor sets messageType to a fixed tag ("command",
 * "voice", "text", "img" or "recallMessage") and fills only the fields that kind uses, leaving the
 * rest at their empty or zero defaults. The no-argument constructor leaves messageType empty.
 */
package com.ds.bean

class MessageBean {
    var messageType = "" //消息类型
    var extra = ""
    var content = ""//消息内容
    var voiceUrl = ""//语音地址
    var name = ""
    var data = ""
    var remoteUrl = ""//网络图片地址
    var localUrl = ""//图片绝对地址
    var thumUrl = ""//图片缩略图地址
    var messageDirection = ""//消息发送或接受方向
    var voiceDuration = 0// 语音时长
    /**
     * Only the map-based text constructor sets this, and that constructor leaves content empty, so
     * a "text" message carries its body in either content or content1.
     */
    var content1 : Map<String,Any?>? = null

    /**
     * The command argument is not stored; name and data hold the payload.
     */
    constructor(command: Int, name: String, data: String,messageDirection : String) {
        this.messageType = "command"
        this.messageDirection = messageDirection
        this.name = name
        this.data = data
    }
    constructor() {}
    /**
     * 语音
     */
    constructor(extra: String, voiceUrl: String, voiceDuration: Int,messageDirection : String) {
        this.messageType = "voice"
        this.messageDirection = messageDirection
        this.extra = extra
        this.voiceUrl = voiceUrl
        this.voiceDuration = voiceDuration
    }
    /**
     * 文字聊天
     * extra 头像等信息
     * content 文字内容
     */
    constructor(extra: String, content: String,messageDirection : String) {
        this.messageType = "text"
        this.extra = extra
        this.content = content
        this.messageDirection = messageDirection
    }
    /**
     * 文字聊天
     * extra 头像等信息
     * content 文字内容
     */
    constructor(extra: String, content: Map<String,Any?>,messageDirection : String) {
        this.messageType = "text"
        this.extra = extra
        this.content1 = content
        this.messageDirection = messageDirection
    }
    /**
     * 图片聊天
     * extra 头像等信息
     * remoteUrl 网络图片地址
     * localUrl 本地图片地址
     * thumUrl 缩略图地址
     */
    constructor(extra: String,remoteUrl: String, localUrl: String, thumUrl:String,messageDirection :String ) {
        this.messageType = "img"
        this.extra = extra
        this.remoteUrl = remoteUrl
        this.messageDirection = messageDirection
        this.localUrl = localUrl
        this.thumUrl = thumUrl
    }
    /**
     * 撤回消息
     */
    constructor(messageDirection: String) {
        // Only type and direction are set; nothing here records which message was recalled.
        this.messageType = "recallMessage"
        this.messageDirection = messageDirection
    }

}
