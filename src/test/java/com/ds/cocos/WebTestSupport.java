package com.ds.cocos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;
import android.webkit.WebView;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.ShadowPageWebView;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The program started as the game starts it, and what the game and its page receive. */
public final class WebTestSupport {
    private WebTestSupport() {
    }

    /** Starts AppActivity with a new web view (the web view is a process-wide singleton). */
    public static AppActivity start() throws Exception {
        for (String name : new String[]{"instance", "isInit", "isAction"}) {
            Field field = WebViewCocos.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("instance") ? null : Boolean.FALSE);
        }
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        Cocos2dxLuaJavaBridge.calls.clear();
        ShadowPageWebView.loaded.clear();
        return activity;
    }

    /** The system web view that X5's WebViewCocos draws through. */
    public static WebView page() {
        return (WebView) WebViewCocos.getInstance().getChildAt(0);
    }

    /** The page's "cocos" interface, as the page calls it. */
    public static JsToAndroidInterface js() {
        return (JsToAndroidInterface) shadowOf(page()).getJavascriptInterface("cocos");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Each URL web views loaded since start(). */
    public static List<String> urls() {
        List<String> urls = new ArrayList<>();
        synchronized (ShadowPageWebView.loaded) {
            for (Pair<WebView, String> p : ShadowPageWebView.loaded) {
                urls.add(p.second);
            }
        }
        return urls;
    }

    /** The JSON argument of each javascript:FUNCTION('...') the page received since start(). */
    public static List<JSONObject> received(String function) throws Exception {
        String head = "javascript:" + function + "('";
        List<JSONObject> messages = new ArrayList<>();
        for (String url : urls()) {
            if (url.startsWith(head) && url.endsWith("')")) {
                String text = url.substring(head.length(), url.length() - 2)
                        .replace("\\'", "'").replace("\\n", "\n").replace("\\\\", "\\");
                messages.add(new JSONObject(text));
            }
        }
        return messages;
    }

    /** The last JSON the page received through sendMessageToH5, or null. */
    public static JSONObject lastMessage() throws Exception {
        List<JSONObject> messages = received("sendMessageToH5");
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** What Lua function id received, in order. */
    public static List<String> lua(int id) {
        List<String> values = new ArrayList<>();
        synchronized (Cocos2dxLuaJavaBridge.calls) {
            for (Pair<Integer, String> call : Cocos2dxLuaJavaBridge.calls) {
                if (call.first == id) {
                    values.add(call.second);
                }
            }
        }
        return values;
    }
}
