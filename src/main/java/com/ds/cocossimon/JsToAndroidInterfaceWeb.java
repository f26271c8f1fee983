/*
 * Bridge for pages shown in a WebActivity: its one postMessage call closes that activity and, 500
 * ms later, forwards the non-empty string to Cocos through WebViewCocos.toCocos2 on a shared
 * static handler.
 */
package com.ds.cocossimon;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ds.view.WebActivity;

public class JsToAndroidInterfaceWeb {

    private WebActivity webActivity;
    private static Handler handler = new Handler();


    public JsToAndroidInterfaceWeb(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    /**
     * js通过postMessage方法分发数据到cocos
     *
     * @param jsonstr data部分
     */
    @JavascriptInterface
    public void postMessage(final String jsonstr) {
        if (!TextUtils.isEmpty(jsonstr)) {
            Log.e("js 回调 android => cocos", jsonstr);
            // finish runs before the delayed post, so the activity starts closing at once while
            // the delivery still fires from the static handler.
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
