/*
 * Provides a single WebView overlay above the Cocos game view that hosts a local index.html and
 * exchanges messages with it. init(activity, frameLayout) must be called first: it stores the
 * activity, creates the singleton, configures settings, registers a JavaScript interface named
 * "cocos", adds the view to the layout and hides it. Native-to-page calls load
 * "javascript:fn('…')" URLs on the UI thread, with arguments escaped by escapeJs. Results go back
 * to Lua through toCocos, toCocos1 and toCocos2 on the GL thread, using handler ids stored by the
 * open methods. Show and hide methods animate the view and share a delayed-hide runnable, and
 * isAction tracks whether the view was last sized as a bottom panel.
 */
package com.ds.cocos;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.ds.view.WebActivity;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class WebViewCocos extends WebView {
    private static WebViewCocos instance;
    private int pKeyCode;
    private KeyEvent pKeyEvent;
    private static Cocos2dxActivity mContext;
    private static Handler _handler;
    /**
     * Ensures settings, clients and addView are applied once, even if init is called again.
     */
    private static boolean isInit = false;
    /**
     * Display size in pixels, captured once in init; the animations and partial heights are
     * derived from it.
     */
    private static int screenWidth, screenHeight;
    /**
     * Set by the partial-height layouts; hideWebView reads it to slide the view down instead of
     * right, then clears it.
     */
    private static boolean isAction = false;

    /**
     * Creates the view with whatever activity mContext holds, so init must have set mContext
     * before the first call.
     */
    public static WebViewCocos getInstance() {
        if (instance == null) {
            instance = new WebViewCocos(mContext);
        }
        return instance;
    }

    public WebViewCocos(@NonNull Context context) {
        super(context);
    }

    public static void init(Cocos2dxActivity activity, FrameLayout frameLayout) {
        mContext = activity;
        //初始化webview
        getInstance();
        // Later calls only replace mContext and return, leaving the existing view and settings
        // untouched.
        if (isInit) {
            return;
        }
        isInit = true;
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        WebSettings webSettings = instance.getSettings();
        // Bound to the calling thread's looper; the delayed hide runnables are posted to it and
        // run there.
        _handler = new Handler(Looper.myLooper());

        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);//允许使用js
        /**
         * LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
         * LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
         * LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
         * LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
         */
        //缩放操作
        webSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(true); //显示原生的缩放控件
        webSettings.setBlockNetworkImage(false);//不阻止加载网络图片
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setSaveFormData(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //设置插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //允许自动打开窗口，例如弹出窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        instance.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // Returns a 1×1 transparent bitmap as the video poster, so the default placeholder
                // image is not drawn.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        });

        instance.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }
        });
        //优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);
        instance.setDrawingCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            //始终允许混合内容
            instance.getSettings().setMixedContentMode(0);
        }
        //cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(instance, true);
        //js交互
        instance.addJavascriptInterface(new JsToAndroidInterface(mContext), "cocos");

        //设置layoutParams
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Anchored to the bottom, so the reduced heights set later (half or three-fifths of the
        // screen) keep the view against the bottom edge.
        lp.gravity = Gravity.BOTTOM;
        instance.setLayoutParams(lp);
        //渲染
        frameLayout.addView(instance);
        // Starts hidden; one of the show methods makes it visible.
        instance.setVisibility(GONE);
    }

    public void cleanup() {
        // Removes only child views; the page, settings and layout membership stay as they are.
        instance.removeAllViews();
    }

    /**
     * Loads the downloaded index.html when it exists, otherwise the copy in the APK assets. The
     * existence check uses the Cocos writable path while the URL is built from getFilesDir, so
     * this relies on both naming the same directory.
     */
    public void setMiandata() {
        mContext.runOnUiThread(() -> {
            File file = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/GameLobby/res/HTML/index.html");
            if (file.exists()) {
                instance.loadUrl("file://" + mContext.getFilesDir().getAbsolutePath() + "/GameLobby/res/HTML/index.html");
            } else {
                instance.loadUrl("file:///android_asset/res/HTML/index.html");
            }
        });
    }

    /**
     * Chooses the page the same way as setMiandata, after clearing cache and history so the page
     * is loaded again rather than served from cache.
     */
    public static void reloadWebView() {
        mContext.runOnUiThread(() -> {
            instance.clearCache(true);
            instance.clearHistory();

            File file = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/GameLobby/res/HTML/index.html");
            if (file.exists()) {
                instance.loadUrl("file://" + mContext.getFilesDir().getAbsolutePath() + "/GameLobby/res/HTML/index.html");
            } else {
                instance.loadUrl("file:///android_asset/res/HTML/index.html");
            }
        });
    }

    /**
     * Type 1 selects software rendering; any other value selects hardware rendering.
     */
    public void setLayerType(int type) {
        if (type == 1) {
            instance.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            instance.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requests a redraw on every measure pass, so the height changes made by the open and
        // resize methods are repainted.
        invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is the back key. While the view is not GONE the key is consumed and forwarded
        // to the page as messageKeyback; otherwise it is returned unhandled.
        if (keyCode == 4 && WebViewCocos.instance.getVisibility() != View.GONE) {
            messageKeyback();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lua handler ids: listenerCb comes from openMainWebView, listenerCb1 from openWebView and
     * openMinWebView, and listenerCb2 from goInWebView. Each is overwritten by the latest call.
     */
    private static int listenerCb, listenerCb1, listenerCb2;

    //转义后放入javascript单引号字符串
    private static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        // Backslashes are doubled first so the ones added by later replacements are not doubled
        // again. % becomes \x25 because javascript: URLs are percent-decoded. For example, it's
        // 50% becomes it\'s 50\x25. A null input returns null, which is then concatenated as the
        // text null.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\x25");
    }

    //封装cocos抛出
    public static void toCocos(String msg) {
        // With a null activity or an exception while posting, the message is dropped and Lua
        // receives nothing.
        try {
            if (mContext != null) {
                mContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listenerCb, msg);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    //封装cocos抛出
    public static void toCocos1(String msg) {
        // Same delivery path as toCocos, but it targets listenerCb1.
        try {
            if (mContext != null) {
                mContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listenerCb1, msg);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    //封装cocos抛出
    public static void toCocos2(String msg) {
        // Same delivery path as toCocos, but it targets listenerCb2.
        try {
            if (mContext != null) {
                mContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listenerCb2, msg);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    //跳转内部浏览器
    public static void goInWebView(int listenerCb, String url, String text) {
        // An empty text aborts the call; url is not checked. The handler id is stored before
        // navigating, so later toCocos2 calls reach it.
        if (text.isEmpty()) {
            return;
        } else {
            listenerCb2 = listenerCb;
            mContext.runOnUiThread(() -> {
                // 内部浏览器
                WebActivity.Companion.navigate(url, text, mContext);
            });
        }
    }

    //跳转自定义页面
    public static void openView(String viewName, String msg) {
        // msg must parse as a JSON object string. It gains the fields name "openview" and
        // viewName, is re-serialised with Gson and is sent to listenerCb through toCocos.
        mContext.runOnUiThread(() -> {
            Gson gson = new Gson();
            JSONObject jsonObject = JSONObject.parseObject(msg);
            jsonObject.put("name", "openview");
            jsonObject.put("viewName", viewName);
            toCocos(gson.toJson(jsonObject));
        });
    }

    //加载html页面
    public static void openMainWebView(int listenerCb, String url) {
        // An empty url is ignored. Otherwise the handler id is stored and the page's
        // openMainWebView function receives the escaped url.
        if (url.isEmpty()) {
            return;
        } else {
            WebViewCocos.listenerCb = listenerCb;
            mContext.runOnUiThread(() -> {
                instance.loadUrl("javascript:openMainWebView('" + escapeJs(url) + "')");
            });
        }
    }

    //模拟h5中点击事件
    public static void clickWebView(int x, int y) {
        // Injects a synthetic tap: ACTION_DOWN and then ACTION_UP at the same x and y, with the up
        // event timestamped 1000 ms after the down event.
        mContext.runOnUiThread(() -> {
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis() + 100;
            //x,y表示屏幕坐标。
            MotionEvent motionEvent = MotionEvent.obtain(
                    downTime,
                    eventTime,
                    MotionEvent.ACTION_DOWN,
                    x,
                    y,
                    0
            );
            instance.dispatchTouchEvent(motionEvent);

            motionEvent = MotionEvent.obtain(
                    downTime + 1000,
                    eventTime + 1000,
                    MotionEvent.ACTION_UP,
                    x,
                    y,
                    0
            );
            instance.dispatchTouchEvent(motionEvent);
        });
    }

    //延迟隐藏webview的任务
    static Runnable runnable;

    //显示webview
    public static void showWebView() {
        // Notifies the page with tid showWebView before the view is made visible.
        mContext.runOnUiThread(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("tid", "showWebView");
            Gson gs = new Gson();
            sendMessageToH5(gs.toJson(map));

            // Cancels a pending delayed hide, so a hide started just before this show cannot set
            // the view to GONE afterwards.
            if (runnable != null) {
                _handler.removeCallbacks(runnable);
                runnable = null;
            }
            instance.setVisibility(VISIBLE);
        });
    }

    //显示webview 从左向右滑入
    public static void showWebView1() {
        mContext.runOnUiThread(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("tid", "showWebView");
            Gson gs = new Gson();
            sendMessageToH5(gs.toJson(map));

            if (runnable != null) {
                _handler.removeCallbacks(runnable);
                runnable = null;
            }
            // Slides in from 80% of the screen width off the left edge over 200 ms; on a 1080 px
            // wide screen the animation starts at -864 px.
            TranslateAnimation translateAnimation = new TranslateAnimation((float) -(screenWidth * 0.8), 0, 0, 0);
            translateAnimation.setDuration(200);
            instance.startAnimation(translateAnimation);
            instance.setVisibility(VISIBLE);
        });
    }

    //隐藏webview
    public static void hideWebView() {
        mContext.runOnUiThread(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("tid", "hideWebView");
            Gson gs = new Gson();
            sendMessageToH5(gs.toJson(map));

            // Restores pan mode for the soft keyboard, replacing the modes set by the open
            // methods.
            mContext.getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_PAN);
            // A full-height view slides out to the right. After a bottom-panel layout, the view
            // instead slides down by the screen height and isAction is cleared.
            if (!isAction) {
                TranslateAnimation translateAnimation = new TranslateAnimation(0, screenWidth, 0, 0);
                translateAnimation.setDuration(250);
                instance.startAnimation(translateAnimation);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        instance.setVisibility(GONE);
                    }
                };
                // Visibility changes only once the 250 ms animation has run; the stored runnable
                // lets a later show cancel it.
                _handler.postDelayed(runnable, 250);
            } else {
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, screenHeight);
                translateAnimation.setDuration(200);
                instance.startAnimation(translateAnimation);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        instance.setVisibility(GONE);
                    }
                };
                _handler.postDelayed(runnable, 200);
                isAction = false;
            }
        });
    }

    //滑出隐藏
    public static void hideWebView1() {
        mContext.runOnUiThread(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("tid", "hideWebView");
            Gson gs = new Gson();
            sendMessageToH5(gs.toJson(map));

            mContext.getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_PAN);
            // Always slides out to the left over 350 ms, whatever isAction held, and clears the
            // flag.
            isAction = false;
            TranslateAnimation translateAnimation = new TranslateAnimation(0, -screenWidth, 0, 0);
            translateAnimation.setDuration(350);
            instance.startAnimation(translateAnimation);
            runnable = new Runnable() {
                @Override
                public void run() {
                    instance.setVisibility(GONE);
                }
            };
            _handler.postDelayed(runnable, 350);
        });
    }

    //显示全屏
    public static void openWebView(int listenerCb, String url) {
        // Ignores an empty url. Otherwise it restores full height, asks the page's openWebView to
        // open the url and slides in from the right edge over 300 ms. It never sets visibility
        // itself, so a show method must make the view visible.
        if (url.isEmpty()) {
            return;
        } else {
            WebViewCocos.listenerCb1 = listenerCb;
            mContext.runOnUiThread(() -> {
                ViewGroup.LayoutParams lp = instance.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                instance.setLayoutParams(lp);
                instance.loadUrl("javascript:openWebView('" + escapeJs(url) + "')");

                mContext.getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_NOTHING);
                TranslateAnimation mHiddenAction = new TranslateAnimation(screenWidth, 0, 0, 0);
                mHiddenAction.setDuration(300);
                instance.startAnimation(mHiddenAction);
            });
        }
    }

    //调用H5打开聊天界面
    public static void openChatView(String msg) {
        // Same full-height slide-in as openWebView, but it calls the page's openChatView with msg
        // and stores no handler id.
        mContext.runOnUiThread(() -> {
            ViewGroup.LayoutParams lp = instance.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            instance.setLayoutParams(lp);
            instance.loadUrl("javascript:openChatView('" + escapeJs(msg) + "')");

            mContext.getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_NOTHING);
            TranslateAnimation mHiddenAction = new TranslateAnimation(screenWidth, 0, 0, 0);
            mHiddenAction.setDuration(300);
            instance.startAnimation(mHiddenAction);
        });
    }

    public static void setMinView() {
        mContext.runOnUiThread(() -> {
            isAction = true;
            ViewGroup.LayoutParams lp = instance.getLayoutParams();
            // Three fifths of the screen height, divided first in integer arithmetic: 2340 / 5 * 3
            // = 468 * 3 = 1404.
            lp.height = screenHeight / 5 * 3;
            instance.setLayoutParams(lp);
        });
    }

    //数字键盘屏幕高度调整
    public static void setNumberView(int number) {
        // A positive number adds that many pixels to the three-fifths height, e.g. 1152 + 300 =
        // 1452 on a 1920 px screen; zero or a negative number gives the plain three-fifths height.
        // Both branches set isAction.
        if (number > 0) {
            mContext.runOnUiThread(() -> {
                isAction = true;
                ViewGroup.LayoutParams lp = instance.getLayoutParams();
                lp.height = screenHeight / 5 * 3 + number;
                instance.setLayoutParams(lp);
            });
        } else {
            mContext.runOnUiThread(() -> {
                isAction = true;
                ViewGroup.LayoutParams lp = instance.getLayoutParams();
                lp.height = screenHeight / 5 * 3;
                instance.setLayoutParams(lp);
            });
        }
    }

    public static void openChatMinView(String msg) {
        mContext.runOnUiThread(() -> {
            // Opens the chat as a three-fifths-height bottom panel that slides up from below by
            // the screen height; resize mode lets the keyboard shrink the window.
            isAction = true;
            ViewGroup.LayoutParams lp = instance.getLayoutParams();
            lp.height = screenHeight / 5 * 3;
            instance.setLayoutParams(lp);
            instance.loadUrl("javascript:openChatView('" + escapeJs(msg) + "')");

            mContext.getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE | SOFT_INPUT_STATE_HIDDEN);
            TranslateAnimation mHiddenAction = new TranslateAnimation(0, 0, screenHeight, 0);
            mHiddenAction.setDuration(300);
            instance.startAnimation(mHiddenAction);
        });
    }

    //键盘弹窗适配
    public static void setAdjustPlan(boolean isAdjust) {
        // True selects resize mode with the keyboard initially hidden; false selects pan mode.
        Log.e("setAdjustPlan", "setAdjustPlan: ");
        mContext.runOnUiThread(() -> {
            if (isAdjust) {
                mContext.getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE | SOFT_INPUT_STATE_HIDDEN);
            } else {
                mContext.getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_PAN);
            }
        });
    }

    //显示半屏
    public static void openMinWebView(int listenerCb, String url) {
        if (url.isEmpty()) {
            return;
        } else {
            // A half-height bottom panel; isAction is set at once so a later hideWebView slides it
            // down.
            isAction = true;
            WebViewCocos.listenerCb1 = listenerCb;
            mContext.runOnUiThread(() -> {
                ViewGroup.LayoutParams lp = instance.getLayoutParams();
                lp.height = screenHeight / 2;
                instance.setLayoutParams(lp);
                instance.loadUrl("javascript:openWebView('" + escapeJs(url) + "')");

                mContext.getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_NOTHING);
                TranslateAnimation mHiddenAction = new TranslateAnimation(0, 0, screenHeight, 0);
                mHiddenAction.setDuration(300);
                instance.startAnimation(mHiddenAction);
            });
        }
    }

    //清理缓存消息
    public static void clearWebView() {
        mContext.runOnUiThread(() -> {
            // Calls the page's clearWebView with an empty string argument.
            instance.loadUrl("javascript:clearWebView('')");
        });
    }

    //主动向h5发送消息
    public static void sendMessageToH5(String message) {
        mContext.runOnUiThread(() -> {
            // Every page-facing call follows this pattern: escape the argument, wrap it in single
            // quotes and load a javascript: URL on the UI thread. The named function must exist in
            // the loaded page.
            instance.loadUrl("javascript:sendMessageToH5('" + escapeJs(message) + "')");
        });
    }

    //关闭webView
    public static void closeView() {
        mContext.runOnUiThread(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("name", "close");
            Gson gao = new Gson();
            // Sends {"name":"close"} to the listenerCb handler.
            toCocos(gao.toJson(map));
        });
    }

    //webView调用外部浏览器
    public static void goOutWebView(String url) {
        if (url.isEmpty()) {
            return;
        } else {
            mContext.runOnUiThread(() -> {
                // Hands the url to any app that handles ACTION_VIEW; if none exists, the failure
                // is only logged.
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    mContext.startActivity(it);
                } catch (ActivityNotFoundException e) {
                    Log.e("goOutWebView", "no activity for: " + url);
                }
            });
        }
    }

    //给html传消息名字
    public static void callH5Back(String message) {
        mContext.runOnUiThread(() -> {
            // VoiceRecordH5 uses this path for its recording events, which arrive in the page's
            // sendH5Message function.
            instance.loadUrl("javascript:sendH5Message('" + escapeJs(message) + "')");
        });
    }

    //给html传消息名字
    public static void callMessageHistory(String message) {
        mContext.runOnUiThread(() -> {
            instance.loadUrl("javascript:sendMessageHistory('" + escapeJs(message) + "')");
        });
    }

    //给html传消息名字
    public static void messageCallBack(String message) {
        // The message is logged before it is delivered to the page's messageCallBack.
        Log.d("融云向h5发送消息", "message：" + message);
        mContext.runOnUiThread(() -> {
            instance.loadUrl("javascript:messageCallBack('" + escapeJs(message) + "')");
        });
    }

    //键盘回退-
    public static void messageKeyback() {
        mContext.runOnUiThread(() -> {
            // Takes no argument, so nothing needs escaping.
            instance.loadUrl("javascript:messageKeyback()");
        });
    }

    //购买后cocos回调
    public static void payCallBack(String message) {
        mContext.runOnUiThread(() -> {
            // Passes the escaped purchase result to the page's payCallBack function.
            instance.loadUrl("javascript:payCallBack('" + escapeJs(message) + "')");
        });
    }
}
