package com.ds.bean

/**
 * 用户信息
 */

class UserDataBean constructor(
        var headimgurl: String = "",
                        var name: String    ="",
                        var remarks:String  ="")
