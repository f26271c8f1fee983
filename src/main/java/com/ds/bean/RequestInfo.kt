package com.ds.bean

/**
 * 此类用于  APP 与 Json请求与回调数据
 */
class RequestInfo {
    var ftoken :String = ""
    var tid :String = ""
    /**
     * Untyped and null until assigned, so callers must cast it and handle null.
     */
    var data :Any? = null
}
