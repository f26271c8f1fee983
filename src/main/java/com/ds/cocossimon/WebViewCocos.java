/*
 * Hosts a single web view inside the Cocos activity's layout and passes messages between the
 * page's JavaScript and Lua. init must run with the activity and parent FrameLayout; on its first
 * call it records the screen size, configures settings, registers JsToAndroidInterface as "cocos"
 * and adds the view hidden. Calls toward the page run on the UI thread as javascript: URLs with
 * escapeJs-quoted arguments. Calls toward Lua post to the GL thread using one of three stored
 * callback handles. The show, hide and open methods resize the view, change the soft-input mode
 * and slide it with TranslateAnimations, using isAction and the pending runnable to coordinate
 * when it becomes GONE.
 */
package com.ds.cocossimon;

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
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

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

public class WebViewCocos  extends WebView {
    /**
     * Makes init configure settings, clients and addView only once; later init calls only replace
     * mContext.
     */
    private static boolean isInit = false;
    /**
     * The single view every static method acts on; it is built from mContext on the first
     * getInstance call, so mContext must be set before then.
     */
    private static WebViewCocos instance;
    private static Cocos2dxActivity mContext;
    /**
     * Lua handles, each 0 until set: listenerCb comes from openMainWebView and serves toCocos,
     * listenerCb1 comes from openWebView and openMinWebView and serves toCocos1, and listenerCb2
     * comes from goInWebView and serves toCocos2.
     */
    private static int listenerCb;
    private static int listenerCb1;
    private static int listenerCb2;
    private int pKeyCode;
    private KeyEvent pKeyEvent;
    /**
     * Bound to the looper of the thread that ran init; the hide methods post their delayed GONE
     * step to it.
     */
    private static Handler _handler;
    /**
     * The pending delayed hide, kept so a show call can cancel it; null when nothing is pending.
     */
    static Runnable runnable;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * True while the view is in a reduced-height mode set by setMinView, setNumberView,
     * openChatMinView or openMinWebView; hideWebView then slides down instead of right and clears
     * the flag.
     */
    private static boolean isAction = false;
    public WebViewCocos(Context arg0) {
        super(arg0);
    }

    public static WebViewCocos getInstance() {
        if (instance == null) {
            instance = new WebViewCocos(mContext);
        }
        return instance;
    }

    public static void init(final Cocos2dxActivity context, final FrameLayout layout) {
        mContext = context;
        // Runs before the isInit check so the instance exists even when init returns early.
        getInstance();

        if (isInit) {
            return;
        }
        isInit = true;
        // Screen size is captured only here; every animation offset and reduced height below is
        // derived from these two values.
        DisplayMetrics metric = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;   // 屏幕高度（像素）
        WebSettings webSettings = instance.getSettings();
        _handler = new Handler(Looper.myLooper());
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true); // 显示原生的缩放控件
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        instance.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // Supplies a 1x1 ARGB_8888 bitmap as the video poster.
                Bitmap bmp = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
                return bmp;
            }
        });
        instance.setWebViewClient(new WebViewClient() {
            @Override
            //页面加载结束
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }
        });

        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先读取缓存
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);
        instance.setDrawingCacheEnabled(true);
        if (Build.VERSION.SDK_INT > 21) {
            instance.getSettings().setMixedContentMode(0);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(instance, true);
        // Page scripts reach native code through window.cocos, which is backed by
        // JsToAndroidInterface.
        instance.addJavascriptInterface(new JsToAndroidInterface(mContext), "cocos");
        //创建布局参数对象（需要指向父布局）
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Bottom gravity keeps the view anchored to the bottom edge when params.height is lowered
        // later.
        params.gravity = Gravity.BOTTOM;
        instance.setLayoutParams( params);
        layout.addView(instance);
        // Starts hidden; showWebView or showWebView1 make it visible.
        instance.setVisibility(View.GONE);
    }

    public void cleanup() {
        // Acts on the shared instance rather than on this, so it affects the singleton whichever
        // object it is called on.
        instance.removeAllViews();
    }

    public void setMiandata(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Prefers an index.html in the writable GameLobby folder; when that file is
                // absent, the copy bundled in assets is loaded.
                File file = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/GameLobby/res/HTML/index.html");
                if (file.exists()){
                    final String url = "file://" + mContext.getFilesDir().getAbsolutePath() + "/GameLobby/res/HTML/index.html";
                    instance.loadUrl(url);
                }else {
                    final String url = "file:///android_asset/res/HTML/index.html";
                    instance.loadUrl(url);
                }
            }
        });
    }

    /**
     * 重加载web界面
     */
    public static void reloadWebView() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the cache and history first so the reload is not served from the
                // LOAD_CACHE_ELSE_NETWORK cache, then picks the file the same way as setMiandata.
                instance.clearCache(true);
                instance.clearHistory();
                File file = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/GameLobby/res/HTML/index.html");
                if (file.exists()){
                    final String url = "file://" + mContext.getFilesDir().getAbsolutePath() + "/GameLobby/res/HTML/index.html";
                    instance.loadUrl(url);
                }else {
                    final String url = "file:///android_asset/res/HTML/index.html";
                    instance.loadUrl(url);
                }
            }
        });
    }

    public void setLayerType(int type) {
        // A value of 1 selects software rendering; any other value selects hardware.
        if (type == 1) {
            instance.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        else {
            instance.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Invalidates on every measure pass, so each layout-parameter change also triggers a
        // redraw.
        this.invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是返回键,且当前可视布局是webview时 回调h5方法处理
        if (keyCode == event.KEYCODE_BACK&&instance.getVisibility()!=View.GONE) {
            messageKeyback();
            return true;
        }
        return false;
    }

    // 转义为js单引号字符串内容，防止脚本注入
    private static String escapeJs(String str) {
        // Backslashes are doubled first so the escapes added afterwards are not doubled again,
        // e.g. a'b becomes a\'b; a null input returns null, which string concatenation then writes
        // as the text null.
        if (str == null) {
            return null;
        }
        return str.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    //往cocos发消息
    public static void toCocos(final String str) {
        // Posts to the GL thread with listenerCb; the message is dropped when mContext is null,
        // and any exception raised while posting is swallowed.
        try{
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listenerCb, str);
                }
            };
            if(mContext != null){
                mContext.runOnGLThread(runnable);
            }
        }catch (Exception e){

        }

    }

    /**
     * Same as toCocos but targets listenerCb2, the handle stored by goInWebView.
     */
    public static void toCocos2(final String str) {
        try{
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listenerCb2, str);
                }
            };
            if(mContext != null) {
                mContext.runOnGLThread(runnable);
            }
        }catch (Exception e){

        }
    }

    public static void goInWebView(int cb, String title, String url) {
        // An empty url returns before the handle is replaced, while a null url throws; otherwise
        // the page opens in WebActivity, not in this view.
        if (url.isEmpty()) {
            return;
        }
        listenerCb2 = cb;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebActivity.Companion.navigate(title, url, mContext);
            }
        });
    }

    public static void openView(String viewName, String json) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();

                // json is parsed with fastjson, tagged with name openview and the viewName, then
                // serialised again with Gson and sent to the listenerCb handle.
                JSONObject jb = JSONObject.parseObject(json);
                jb.put("name", "openview");
                jb.put("viewName", viewName);

                toCocos(gson.toJson(jb));
            }
        });
    }

    //往cocos发消息
    public static void toCocos1(final String str) {
        try{
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listenerCb1, str);
                }
            };
            if(mContext != null) {
                mContext.runOnGLThread(runnable);
            }
        }catch (Exception e){

        }
    }

    /*WebView*/
    public static void openMainWebView(int cb, String path) {
        if (path.isEmpty()) {
            return;
        }
        // listenerCb receives later toCocos messages; the path goes to the page's openMainWebView
        // function instead of being loaded directly.
        listenerCb = cb;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.loadUrl("javascript:openMainWebView('" + escapeJs(path) + "')");
            }
        });
    }

    public static void  clickWebView(int screenX, int screenY){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Synthesises a tap at (screenX, screenY): a down event and then an up event with
                // times 1000 ms later, both dispatched straight to the view.
                long downTime = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis() + 100;
                float x = screenX;
                float y = screenY;
                //按下事件
                MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime,MotionEvent.ACTION_DOWN, x, y, 0);
                instance.dispatchTouchEvent(downEvent);
                //释放事件
                MotionEvent upEvent = MotionEvent.obtain(downTime+1000, eventTime+1000,MotionEvent.ACTION_UP, x, y, 0);
                instance.dispatchTouchEvent(upEvent);
            }
        });
    }

    public static void showWebView(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> map = new HashMap<>();
                map.put("tid","showWebView");
                WebViewCocos.sendMessageToH5(new Gson().toJson(map));
                // The page is notified first, then any pending delayed hide is cancelled so it
                // cannot set GONE after the view is shown again.
                if(runnable != null){
                    _handler.removeCallbacks(runnable);
                    runnable = null;
                }
                instance.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void showWebView1(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> map = new HashMap<>();
                map.put("tid","showWebView");
                WebViewCocos.sendMessageToH5(new Gson().toJson(map));
                if(runnable != null){
                    _handler.removeCallbacks(runnable);
                    runnable = null;
                }
                // Slides in from the left, starting 80% of the screen width off the edge; e.g. a
                // width of 1080 gives -864 px.
                TranslateAnimation translateAnimation = new TranslateAnimation((float)(-screenWidth*0.8),0,0,0);
                translateAnimation.setDuration(200);
                instance.startAnimation(translateAnimation);
                instance.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void hideWebView(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> map = new HashMap<>();
                map.put("tid","hideWebView");
                WebViewCocos.sendMessageToH5(new Gson().toJson(map));
                // Returns the window to pan mode, which the open methods may have switched to
                // nothing or resize.
                mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                // In full-height mode the view slides right by one screen width over 250 ms; after
                // a reduced-height open it slides down by the screen height over 200 ms and
                // isAction is reset. In both cases a delayed runnable matching the animation
                // length sets GONE, because the animation does not change visibility.
                if(isAction == false){
                    TranslateAnimation translateAnimation = new TranslateAnimation(0,screenWidth,0,0);
                    translateAnimation.setDuration(250);
                    instance.startAnimation(translateAnimation);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            instance.setVisibility(View.GONE);
                        }
                    };
                    _handler.postDelayed(runnable,250);
                }else {
                    TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,screenHeight);
                    translateAnimation.setDuration(200);
                    instance.startAnimation(translateAnimation);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            instance.setVisibility(View.GONE);
                        }
                    };
                    _handler.postDelayed(runnable,200);
                    isAction = false;
                }

            }
        });
    }

    public static void hideWebView1(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> map = new HashMap<>();
                map.put("tid","hideWebView");
                WebViewCocos.sendMessageToH5(new Gson().toJson(map));
                mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                // Always resets isAction, then slides out to the left by one screen width and sets
                // GONE after the same 350 ms.
                isAction = false;
                TranslateAnimation translateAnimation = new TranslateAnimation(0,-screenWidth,0,0);
                translateAnimation.setDuration(350);
                instance.startAnimation(translateAnimation);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        instance.setVisibility(View.GONE);
                    }
                };
                _handler.postDelayed(runnable,350);

            }
        });
    }

    public static void openWebView(int cb, String url) {
        if (url.isEmpty()) {
            return;
        }
        // Restores full height, undoing any reduced height, asks the page to open url and slides
        // in from the right over 300 ms. Visibility is not changed here, so a GONE view still
        // needs a show call.
        listenerCb1 = cb;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //设置布局参数
                ViewGroup.LayoutParams params = instance.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT; //设置高度，单位是 像素px
                instance.setLayoutParams(params);
                instance.loadUrl("javascript:openWebView('" + escapeJs(url) + "')");
                // ADJUST_NOTHING stops the keyboard from resizing or panning the window while this
                // view is open.
                mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                TranslateAnimation translateAnimation = new TranslateAnimation(screenWidth,0,0,0);
                translateAnimation.setDuration(300);
                instance.startAnimation(translateAnimation);
            }
        });
    }

    /**
     * Same full-height slide-in as openWebView, but it calls the page's openChatView and stores no
     * Lua handle; a null url reaches the page as the text null.
     */
    public static void openChatView(String url) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //设置布局参数
                ViewGroup.LayoutParams params = instance.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT; //设置高度，单位是 像素px
                instance.setLayoutParams(params);
                instance.loadUrl("javascript:openChatView('" + escapeJs(url) + "')");
                mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                TranslateAnimation translateAnimation = new TranslateAnimation(screenWidth,0,0,0);
                translateAnimation.setDuration(300);
                instance.startAnimation(translateAnimation);
            }
        });
    }

    public static void setMinView(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isAction = true;
                //设置布局参数
                ViewGroup.LayoutParams params = instance.getLayoutParams();
                // Integer division runs first, e.g. a 2340 px screen gives 2340/5 = 468 and then
                // 468*3 = 1404 px.
                params.height = screenHeight/5*3; //设置高度，单位是 像素px
                instance.setLayoutParams(params);
            }
        });
    }

    public static void setNumberView(int keyheight){
        // A positive keyheight is added to the three-fifths height, e.g. 1404 + 600 = 2004 px on a
        // 2340 px screen; zero or a negative value falls back to three fifths alone. Both branches
        // set isAction, so a later hide slides down.
        if(keyheight>0){
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isAction = true;
                    //设置布局参数
                    ViewGroup.LayoutParams params = instance.getLayoutParams();
                    params.height = screenHeight/5*3+keyheight; //设置高度，单位是 像素px
                    instance.setLayoutParams(params);
                }
            });
        }else{
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isAction = true;
                    //设置布局参数
                    ViewGroup.LayoutParams params = instance.getLayoutParams();
                    params.height = screenHeight/5*3; //设置高度，单位是 像素px
                    instance.setLayoutParams(params);
                }
            });
        }

    }

    /**
     * Combines setMinView's height with the page's openChatView call, uses resize input mode with
     * the keyboard hidden, and slides up from the bottom.
     */
    public static void openChatMinView(String url) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isAction = true;
                //设置布局参数
                ViewGroup.LayoutParams params = instance.getLayoutParams();
                params.height = screenHeight/5*3; //设置高度，单位是 像素px
                instance.setLayoutParams(params);
                instance.loadUrl("javascript:openChatView('" + escapeJs(url) + "')");
                mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                TranslateAnimation translateAnimation = new TranslateAnimation(0,0,screenHeight,0);
                translateAnimation.setDuration(300);
                instance.startAnimation(translateAnimation);
            }
        });
    }

    public static void setAdjustPlan(boolean isAdjust){
        Log.e("setAdjustPlan","setAdjustPlan: ");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // true selects resize mode with the keyboard hidden, false selects pan mode.
                if(isAdjust == true){
                    mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }else{
                    mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        });
    }

    public static void openMinWebView(int cb, String url) {
        if (url.isEmpty()) {
            return;
        }
        // isAction and listenerCb1 are set on the caller's thread before the UI work runs; the
        // height is half the screen, e.g. 2340 gives 1170 px, and the view slides up from one
        // screen height below.
        isAction = true;
        listenerCb1 = cb;
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //设置布局参数
                ViewGroup.LayoutParams params = instance.getLayoutParams();
                params.height = screenHeight/2; //设置高度，单位是 像素px
                instance.setLayoutParams(params);
                instance.loadUrl("javascript:openWebView('" + escapeJs(url) + "')");
                mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                TranslateAnimation translateAnimation = new TranslateAnimation(0,0,screenHeight,0);
                translateAnimation.setDuration(300);
                instance.startAnimation(translateAnimation);
            }
        });
    }

    public static void clearWebView() {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Asks the page to clear itself by calling its clearWebView function with an empty
                // string.
                instance.loadUrl("javascript:clearWebView('')");
            }
        });
    }
    /**
     * The show and hide methods use this to notify the page; escaping keeps quotes inside the JSON
     * from ending the script string early.
     */
    public static void sendMessageToH5(final String message) {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                instance.loadUrl("javascript:sendMessageToH5('" + escapeJs(message) + "')");
            }
        });
    }

    public static void closeView() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sends {"name":"close"} to the listenerCb handle; the UI-thread step only builds
                // the map before toCocos posts to the GL thread.
                Map<String,String > map = new HashMap<>();
                map.put("name", "close");
                toCocos(new Gson().toJson(map));
            }
        });
    }

    public static void goOutWebView(final String url){
        if (url.isEmpty()) {
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens url in whichever app handles ACTION_VIEW; when no app does, the failure is
                // logged and ignored.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("goOutWebView", "no activity for: " + url);
                }
            }
        });
    }

    /**
     * 调用h5方法
     * @param  json
     */
    public static void callH5Back(final String json){
        // Every MessageRecordListener callback in VoiceRecordH5 sends its JSON here, and it is
        // passed to the page's sendH5Message function.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.loadUrl("javascript:sendH5Message('" + escapeJs(json) + "')");
            }
        });
    }

    //历史消息
    public static void callMessageHistory(final String json){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The escaped json goes to the page's sendMessageHistory function on the UI
                // thread.
                instance.loadUrl("javascript:sendMessageHistory('" + escapeJs(json) + "')");
            }
        });
    }

    /**
     * 融云消息回调
     * @param  json
     */
    public static void messageCallBack(final String json){
        // The full json is logged before it is delivered to the page.
        Log.d("融云向h5发送消息","message："+json);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.loadUrl("javascript:messageCallBack('" + escapeJs(json) + "')");
            }
        });
    }


    /**
     * 点击返回键
     */
    public static void messageKeyback(){
        // onKeyDown calls this while the view is not GONE, so the page handles back navigation.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.loadUrl("javascript:messageKeyback()");
            }
        });
    }

    /**
     * 支付回调
     */
    public static void payCallBack(final String json){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Payment results reach the page's payCallBack function with the same single-quote
                // escaping as the other page calls.
                instance.loadUrl("javascript:payCallBack('" + escapeJs(json) + "')");
            }
        });
    }
}
