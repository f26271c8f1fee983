/*
 * Follows a page that Lua opens inside the app. goInWebView, with Lua function 8, a title and a
 * URL, makes the game activity start WebActivity. The test then builds WebActivity from that
 * started intent. The tests check the title bar text and the loaded URL. They check that back
 * finishes the page and sends "999" to function 5, registered by openMainWebView. They check that
 * the page's cocos interface closes it on a non-empty message, which reaches function 8 after 500
 * ms.
 */
package com.ds.view;

import static com.ds.cocos.WebTestSupport.advance;
import static com.ds.cocos.WebTestSupport.idle;
import static com.ds.cocos.WebTestSupport.lua;
import static com.ds.cocos.WebTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ds.cocos.JsToAndroidInterfaceWeb;
import com.ds.cocos.WebViewCocos;
import com.ds.voicesprite.R;
import com.ds.widget.CommonTitleBar;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /** Lua opens the in-app page (its function 8 hears the page), as the device would start it. */
    private WebActivity open(AppActivity game) {
        WebViewCocos.goInWebView(8, "Help", "https://h5.example/help");
        // Lets the start request that goInWebView posts reach the game activity before the intent
        // is read.
        idle();
        // Building from the started intent hands WebActivity the title and URL extras it was
        // started with.
        return Robolectric.buildActivity(WebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private static android.webkit.WebView web(WebActivity page) {
        // The X5 WebView holds a system WebView as its first child, and Robolectric's WebView
        // shadow records URLs and interfaces on that child.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.web_view)).getChildAt(0);
    }

    @Test
    public void theInAppPageShowsItsTitleAndBackTellsTheGame() throws Exception {
        AppActivity game = start();
        WebViewCocos.openMainWebView(5, "https://h5.example/main");
        WebActivity page = open(game);
        CommonTitleBar bar = page.findViewById(R.id.title_bar);
        assertEquals("Help", bar.getCenterTextView().getText().toString());
        assertEquals("https://h5.example/help", shadowOf(web(page)).getLastLoadedUrl());

        bar.getLeftImageButton().performClick();
        idle();
        assertTrue(page.isFinishing());
        // Back reports "999" to function 5, the one given to openMainWebView, not to function 8.
        assertEquals(Arrays.asList("999"), lua(5));
    }

    @Test
    public void thePagesMessageClosesItAndReachesTheGameLater() throws Exception {
        AppActivity game = start();
        WebActivity page = open(game);
        JsToAndroidInterfaceWeb cocos = (JsToAndroidInterfaceWeb) shadowOf(web(page)).getJavascriptInterface("cocos");
        // An empty message is ignored and leaves the page open.
        cocos.postMessage("");
        assertFalse(page.isFinishing());
        cocos.postMessage("{\"name\":\"fromweb\"}");
        assertTrue(page.isFinishing());
        // The message is delivered 500 ms after the close: nothing at 499 ms, one call at 500 ms.
        advance(499);
        assertTrue(lua(8).isEmpty());
        advance(1);
        assertEquals(Arrays.asList("{\"name\":\"fromweb\"}"), lua(8));
    }
}
