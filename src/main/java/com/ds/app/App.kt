/*
 * Sets up process-wide state when the app starts. onCreate records the instance, gives each
 * non-main process its own WebView data directory, starts crash reporting, lifecycle tracking,
 * toasts, logging, image preview, load-more views and xUtils, then loads a native library. Screen
 * metrics are read once into static fields that other code reads directly. The companion holds the
 * singleton and a lazily built video cache proxy, and both need onCreate to have run first.
 */
package com.ds.app

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.DisplayMetrics
import android.view.WindowManager
import android.webkit.WebView
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.chad.library.adapter.base.module.LoadMoreModuleConfig
import com.danikula.videocache.HttpProxyCacheServer
import com.ds.cocos.TestImageLoader
import com.ds.utils.SystemUtil
import com.hjq.toast.ToastUtils
import com.orhanobut.logger.Logger
import com.previewlibrary.ZoomMediaLoader
import com.tencent.bugly.crashreport.CrashReport
import org.xutils.x

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // This must come first because getInstance, getProxy and Constants all read this instance,
        // and reading the lateinit property before it is set throws.
        setInstance(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this)
            // Secondary processes need their own WebView data directory
            if ("com.ds.voicesprite" != processName && null != processName) {
                // Android requires the suffix to be set before the process first uses WebView, so
                // this stays ahead of the other setup.
                WebView.setDataDirectorySuffix(processName)
            }
        }
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        ActivityLifecycleCallback.getInstance().init(this)
        // Fills the SCREEN_ and DIMEN_ fields, which hold -1 until this runs.
        getScreenSize()
        ToastUtils.init(this)
        Logger.init(packageName).hideThreadInfo()
        ZoomMediaLoader.getInstance().init(TestImageLoader())
        LoadMoreModuleConfig.defLoadMoreView = SimpleLoadMoreView()
        x.Ext.init(this)
        System.loadLibrary("msaoaidsec")
    }

    /**
     * Stores the size as portrait, with width always the shorter side. For example, a reading of
     * 2340 by 1080 is kept as width 1080 and height 2340.
     */
    private fun getScreenSize() {
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        DIMEN_RATE = dm.density / 1.0f
        DIMEN_DPI = dm.densityDpi
        SCREEN_WIDTH = dm.widthPixels
        SCREEN_HEIGHT = dm.heightPixels
        if (SCREEN_WIDTH > SCREEN_HEIGHT) {
            val t = SCREEN_HEIGHT
            SCREEN_HEIGHT = SCREEN_WIDTH
            SCREEN_WIDTH = t
        }
    }

    private fun initBugly() {
        val context = applicationContext
        val packageName = context.packageName
        val processName: String = getProcessName(context)

        val strategy = CrashReport.UserStrategy(context)
        //设置app渠道号
        strategy.setAppChannel(SystemUtil.getChannel(context))
        //设置app版本号
        strategy.setAppVersion(SystemUtil.packageName(context))
        //设置app包名
        strategy.setAppPackageName(packageName)
        //设置app是否上报进程
        strategy.setUploadProcess(true)
        // 5 * 1000 gives a report delay of 5000 milliseconds.
        strategy.setAppReportDelay(5 * 1000.toLong())
    }

    /**
     * Matches Process.myPid() against the running processes. It returns an empty string for a null
     * context or when no entry matches.
     */
    private fun getProcessName(context: Context?): String {
        if (context == null) return ""
        val manager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val runningApps = manager.runningAppProcesses
        for (processInfo in runningApps) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        return ""
    }

    companion object {
        @JvmField
        var SCREEN_WIDTH = -1
        @JvmField
        var SCREEN_HEIGHT = -1
        @JvmField
        var DIMEN_RATE = -1f
        @JvmField
        var DIMEN_DPI = -1
        @JvmField
        var oaid = ""
        @JvmField
        var proxy: HttpProxyCacheServer? = null
        /**
         * Set only from onCreate through setInstance.
         */
        private lateinit var instance: App

        /**
         * 获取单例
         */
        @Synchronized
        fun getInstance(): App {
            return instance
        }

        private fun setInstance(app: App) {
            instance = app
        }

        /**
         * Builds the cache server on the first call, using the application as context and a cap of
         * 100 cached files, then returns that same server on later calls.
         */
        @JvmStatic
        fun getProxy(): HttpProxyCacheServer {
            if (proxy == null) {
                proxy = HttpProxyCacheServer.Builder(getInstance())
                    .maxCacheFilesCount(100)
                    .build()
            }
            return proxy!!
        }
    }
}
