/*
 * Shows a web page inside the app under a title bar. navigate packs a title and a URL into an
 * Intent, and initView reads both back, sets up the Tencent WebView and loads the URL. Pressing
 * the title bar's back button sends "999" through WebViewCocos.toCocos before the screen closes.
 * Scripts in the page can call into the app through a JsToAndroidInterfaceWeb object registered
 * under the name "cocos".
 */
package com.ds.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.ds.cocos.JsToAndroidInterfaceWeb
import com.ds.cocos.WebViewCocos
import com.ds.voicesprite.R
import com.ds.widget.CommonTitleBar
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class WebActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        initView()
    }

    private fun initView() {
        // Both extras are null if the activity was started without them, and a null title shows as
        // empty text.
        val title = intent.getStringExtra("title")
        val url = intent.getStringExtra("url")
        findViewById<CommonTitleBar>(R.id.title_bar).centerTextView.text = title
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.setOnClickListener {
            // The Cocos side gets "999" before finish, whether or not the page ever loaded.
            WebViewCocos.toCocos("999")
            finish()
        }
        val webSettings = findViewById<WebView>(R.id.web_view).settings
        findViewById<WebView>(R.id.web_view).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.web_view).webViewClient = WebViewClient()
        //设置在https请求中访问http
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.mixedContentMode = 0
        }
        //使图片适合webview大小
        webSettings.useWideViewPort = true
        //自适应屏幕
        webSettings.loadWithOverviewMode = true
        //设置可以缩放
        webSettings.setSupportZoom(true)
        //设置内置的缩放控件
        webSettings.builtInZoomControls = true
        //隐藏原生缩放控件
        webSettings.displayZoomControls = false
        webSettings.domStorageEnabled = true
        //允许多窗口
        webSettings.setSupportMultipleWindows(true)
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // The interface is registered before loadUrl, so scripts on the first page can already see
        // the "cocos" object.
        findViewById<WebView>(R.id.web_view).addJavascriptInterface(JsToAndroidInterfaceWeb(this), "cocos")
        // With no url extra the WebView stays blank, but the back button still works.
        url?.let {
            findViewById<WebView>(R.id.web_view).loadUrl(url)
        }
    }

    companion object {
        fun navigate(title: String, url: String, context: Context) {
            val intent = Intent()
            intent.setClass(context, WebActivity::class.java)
            // These keys must match the ones that initView reads.
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
