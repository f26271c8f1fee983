/*
 * Gathers push and WeChat keys, base URLs and cache paths under the app cache directory. It also
 * holds mutable share and wake-up fields that other code reads and writes.
 */
package com.ds.app

import java.io.File

object Constants {
    const val FILE_PROVIDER_AUTHORITY = "com.ds.voicesprite.fileProvider"
    const val LOG_TAG = "com.ds.voicesprite"
    /**
     * This is evaluated when Constants is first accessed, so Constants must not be touched before
     * App.onCreate has set the instance.
     */
    private val PATH_DATA = App.getInstance().cacheDir.absolutePath + File.separator + "voicesprite"
    val PATH_CACHE = "$PATH_DATA/NetCache"
    val PATH_PICTURE = "$PATH_DATA/PICTURE"


    private const val URL_BASE_DNS = ""//domin

    const val MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID"
    const val MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY"

    const val OPPO_App_Secret = "YOUR_OPPO_APP_SECRET"
    const val OPPO_App_KEY = "YOUR_OPPO_APP_KEY"

    const val MEIZU_App_ID = "YOUR_MEIZU_APP_ID"
    const val MEIZU_App_KEY = "YOUR_MEIZU_APP_KEY"

    const val WX_APP_ID = "YOUR_WX_APP_ID"

    /**
     * Both URLs are built at compile time from URL_BASE_DNS and hold the same value.
     */
    const val URL_BASE = "https://${URL_BASE_DNS}/petphp/"
    const val URL_CONFIG = "https://${URL_BASE_DNS}/petphp/"
    @JvmField
    var SHARE_UID = ""
    @JvmField
    var SHARE_CODE = ""
    @JvmField
    var SHARE_ROOM_ID = ""
    @JvmField
    var SHARE_ROOM_TYPE = ""
    @JvmField
    var SHARE_CHANNEL = ""
    @JvmField
    var WAKEUP_ROOM_ID = ""
    @JvmField
    var WAKEUP_ROOM_TYPE = ""


}
