package com.ds.bean

/**
 * Every field is a String that defaults to empty, except showtype ("1"), giftMoney (0) and info
 * (an empty array).
 */
class MarqueeInfoModel{
    var popupType	:  String	= ""//弹窗类型： level（等级）；medal(勋章)
    var grade	:  String	=""//勋章-等级名称 type为medal存在
    var gradelevel	:  String	= ""//勋章-等级 type为medal存在
    var gradename	:  String	= ""//勋章-名称 type为medal存在
    var bzImg	:  String	=  ""//勋章-图片地址 type为medal存在
    var sex	:  String	=  ""//勋章-性别 type为medal存在 1：男  else：女
    var content	:  String	=  ""//内容  水草组合(需拼接到 我 和 对方 中间)
    var rtype	:  String	= ""
    var gifturl	:  String	=  ""//小礼物url
    var rewardnum	:  String	= ""
    var giftduration	:  String	=""
    var img	:  String	=""
    var gameid	:  String =	""
    var roomid	:  String	=""
    var goodid	:  String =	""
    var dsuid	:  String =	""
    var name	:  String =	""
    var headimgurl	:  String =""
    var pdsuid	:  String =""
    var pname	:  String =""
    var pheadimgurl	:  String =""
    var psex	:  String =""
    var giftcount	:  String =""
    var giftname	:  String =""
    var sendnum	:  String =""//喷子热度 如：50
    var roomname	:  String =""
    /**
     * roomName differs from roomname only in case. They are separate properties, so each must be
     * filled and read on its own.
     */
    var roomName	:  String =""
    var way	:  String =""
    var path	:  String =""
    var action	:  String =""
    var name1	:  String =""//区县名称 如：东城区
    var name2	:  String =""//直辖市/市名称 如：北京市
    var cassettenumber	:  String =""//班级名称 如：高一一班
    var summoney	:  String =""
    var bar_type	:  String =""
    var barid	:  String =""
    var lovename	:  String =""
    var showtype	:  String ="1"
    var stype	:  String =""
    var roomtype	:  String =""//直播间类型 2:私密直播间 其它:非私密直播间
    var giftMoney	:  Int =0
    /**
     * Defaults to an empty array, not null, so it can be iterated without a null check.
     */
    var info:Array<alcohol> = arrayOf()
}
