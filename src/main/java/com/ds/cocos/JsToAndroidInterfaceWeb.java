/*
 * Bridge for the standalone WebActivity page: postMessage drops null or empty input. Otherwise it
 * logs the message, finishes the activity and, 500 ms later, forwards the same string to
 * WebViewCocos.toCocos2 on the handler's thread.
 */
package com.ds.cocos;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ds.view.WebActivity;

/**
 * js调用cocos接口
 */
public class JsToAndroidInterfaceWeb {

    private static Handler handler = new Handler();
    private WebActivity webActivity;

    public JsToAndroidInterfaceWeb(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    @JavascriptInterface
    public void postMessage(String jsonstr) {

        if (!TextUtils.isEmpty(jsonstr)) {
            Log.e("js 回调 android => cocos", jsonstr);
            // Finishing comes first, so the page is already closing when Cocos receives the
            // message.
            webActivity.finish();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    WebViewCocos.getInstance().toCocos2(jsonstr);

                }
            }, 500);
        }
    }
}
