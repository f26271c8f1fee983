package com.ds.bean

/**
 * 身份修改
 */
class ClientRoleBean(
    var newRole: Int,
    var oldRole: Int
)
