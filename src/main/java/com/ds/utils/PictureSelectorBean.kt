/*
 * Holds a picture's thumbnail address and local file path, which the only constructor sets
 * together.
 */
package com.ds.utils

public class PictureSelectorBean {
    var thumUrl = ""   //缩略图地址
    var localUrl = ""   //本地文件地址

    constructor(thumUrl: String, localUrl: String) {
        this.thumUrl = thumUrl
        this.localUrl = localUrl
    }


}
