package com.ds.bean

/**
 * 用户信息
 */

class UserParentBean constructor(var data:Map<String,UserDataBean>)
