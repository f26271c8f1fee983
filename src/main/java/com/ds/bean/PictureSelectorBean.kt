/*
 * Stores both paths from the constructor, which takes the thumbnail first, then the local path.
 */
package com.ds.bean

/**
 * 图片选择器的缩略图与本地图片地址
 */

class PictureSelectorBean constructor( thumUrl: String, localUrl: String) {
    var localUrl = ""
    var thumUrl = ""
    init {
        this.thumUrl = thumUrl
        this.localUrl = localUrl
    }
}
