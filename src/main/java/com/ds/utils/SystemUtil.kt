/*
 * Gathers stateless device, app and UI helpers in one singleton: density-based unit conversion,
 * version lookup, device identifiers, carrier lookup, channel reading and status bar colouring.
 * The overloads that take no Context, and the identifier readers, get their Context from
 * App.getInstance(), so the application instance must already exist. Several readers call platform
 * methods through reflection and catch every exception, returning an empty string, zero, null or
 * false instead of failing. Both carrier methods call hasSim first, and the cellular one also
 * calls isMobileDataEnabled, returning a fixed label when either check fails.
 */
package com.ds.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.ds.app.App
import com.meituan.android.walle.WalleChannelReader
import java.util.Locale
import kotlin.jvm.JvmStatic

object SystemUtil {

    /**
     * Replaces the current primary clip with a plain-text clip labelled url, then shows a
     * confirmation toast through the shared toast helper.
     */
    fun copyToClipBoard(context: Context, text: String) {
        // 剪切板获取剪贴板管理器：
        val clipData = ClipData.newPlainText("url", text)
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 设置内容到剪贴板
        clipboardManager.setPrimaryClip(clipData)

        toast("已复制到剪贴板")
    }

    @JvmStatic
    fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before toInt rounds positive values to the nearest integer: 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.0, so 28. Negative inputs are truncated toward zero instead.
        return (dpValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun dp2px(dpValue: Float): Int {
        // Uses the App instance's resources, so App.getInstance() must be set before this is called.
        val scale = App.getInstance().resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


    @JvmStatic
    fun px2dp(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // This is the inverse of dp2px with the same rounding: 100px at density 3.0 gives 33.33 +
        // 0.5, which truncates to 33.
        return (pxValue / scale + 0.5f).toInt()
    }

    @JvmStatic
    fun px2dp(pxValue: Float): Int {
        // Reads the density from the App instance, with the same requirement as the dp2px overload
        // that takes no Context.
        val scale = App.getInstance().resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * Returns the installed versionCode of this app's own package, or 0 when the package lookup
     * throws.
     */
    fun packageCode(context: Context): Int {
        var versionCode = 0
        val manager = context.packageManager
        try {
            val info = manager.getPackageInfo(context.packageName, 0)
            versionCode = info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionCode
    }

    /**
     * Returns the versionName of this app's own package, or null when the lookup throws or no
     * versionName is set.
     */
    @JvmStatic
    fun packageName(context: Context): String? {
        var versionName: String? = null
        val manager = context.packageManager
        try {
            val info = manager.getPackageInfo(context.packageName, 0)
            versionName = info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionName
    }

    @JvmStatic
    fun getSystemLanguage(): String {
        val locale = Locale.getDefault()

        return locale.language
    }


    @JvmStatic
    fun getSystemModel(): String {
        return Build.MODEL
    }


    @JvmStatic
    fun getSerial(): String? {
        var SN = ""
        try {
            val tm = App.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Calls getSimSerialNumber through reflection with slot index 0. A missing method, a
            // permission failure or a null result all end as an empty string.
            SN = tm.javaClass.getMethod("getSimSerialNumber", Int::class.java).invoke(tm, 0) as String? ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            SN = ""
        }

        return SN
    }


    @JvmStatic
    fun getAndroidId(): String? {
        var id = ""
        // Any exception from the settings lookup is printed and replaced with an empty string.
        id = try {
            Settings.Secure.getString(App.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        return id
    }

    @JvmStatic
    fun getIMEI(): String {
        var imei = ""
        try {
            val telephonyManager = App.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Uses the same reflective pattern as getSerial, calling getImei for slot 0, so any
            // failure or null result becomes an empty string.
            imei = telephonyManager.javaClass.getMethod("getImei", Int::class.java)
                .invoke(telephonyManager, 0) as String? ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            imei = ""
        }

        return imei
    }


    @JvmStatic
    fun getSystemVersion(): String {

        return Build.VERSION.RELEASE
    }


    @JvmStatic
    fun getSubscriptionOperatorType(context: Context): String? {

        if (!hasSim(context)) {
            return "无sim卡"
        }
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // networkOperator is the code of the network the phone is registered on, which can differ
        // from the SIM operator code that hasSim checks.
        val operator = telephonyManager.networkOperator

        var networkOperator = ""

        // Only the listed codes map to a label. Any other code, including an empty one, returns an
        // empty string.
        if (operator == "46001" || operator == "46006" || operator == "46009") {
            networkOperator = "中国联通"
        } else if (operator == "46000" || operator == "46002" || operator == "46004" || operator == "46007") {
            networkOperator = "中国移动"
        } else if (operator == "46003" || operator == "46005" || operator == "46011") {
            networkOperator = "中国电信"
        } else if (operator == "46020") {
            networkOperator = "中国铁通"
        }

        return networkOperator
    }

    fun getCellularOperatorType(context: Context): String? {

        if (!hasSim(context)) {
            return "无sim卡"
        }
        // This runs after the SIM test, so a phone without a SIM gets the no-SIM label even when
        // mobile data is on.
        if (!isMobileDataEnabled(context)) {
            return "数据流量未打开"
        }
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Unlike getSubscriptionOperatorType, this reads the SIM's issuing operator code instead
        // of the registered network.
        val operator = telephonyManager.simOperator

        var simOperator = ""

        if (operator == "46001" || operator == "46006" || operator == "46009") {
            simOperator = "中国联通"
        } else if (operator == "46000" || operator == "46002" || operator == "46004" || operator == "46007") {
            simOperator = "中国移动"
        } else if (operator == "46003" || operator == "46005" || operator == "46011") {
            simOperator = "中国电信"
        } else if (operator == "46020") {
            simOperator = "中国铁通"
        }

        return simOperator
    }

    /**
     * 检查手机当前是否打开流量上网
     */
    private fun isMobileDataEnabled(context: Context): Boolean {
        var enable = false
        try {
            // Calls getMobileDataEnabled through reflection. Any Throwable is caught and logged,
            // and enable stays false, so getCellularOperatorType treats a failed check as data
            // being off.
            val cmClass = Class.forName(ConnectivityManager::class.java.name)
            val method = cmClass.getDeclaredMethod("getMobileDataEnabled")
            method.isAccessible = true
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            enable = method.invoke(manager) as Boolean
        } catch (ignored: Throwable) {
            Log.d("isMobileDataEnabled", "Check mobile data encountered exception")
        }

        return enable
    }


    /**
     * A SIM counts as present only when its operator code is non-empty, so a SIM whose operator
     * cannot yet be read counts as absent.
     */
    private fun hasSim(context: Context): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        if (!TextUtils.isEmpty(tm.simOperator)) {
            return true
        } else {
            return false
        }
    }


    @JvmStatic
    fun getChannel(context: Context):String {
        // Walle returns null when the APK carries no channel information, and that case becomes an
        // empty string.
        val channel = WalleChannelReader.getChannel(context.applicationContext)
        if (channel == null) {
            return ""
        } else {
            return channel
        }
    }

    fun setStatusBarColor(activity: Activity, colorId: Int) {
        // Does nothing below Lollipop, where Window.statusBarColor does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window only paints statusBarColor when the translucent flag is cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. colorId is a colour resource that
            // ContextCompat resolves.
            val window = activity.window

            //取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            //设置状态栏颜色
            window.statusBarColor = ContextCompat.getColor(activity, colorId)
        }
    }
}
