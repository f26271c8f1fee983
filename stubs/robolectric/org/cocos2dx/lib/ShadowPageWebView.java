/*
 * The device's web view for the start runner and the tests: Robolectric's ShadowWebView keeps only
 * the last URL loaded; this one also records every URL each web view loads, in order, so that
 * several javascript: messages sent to a page in one step are all seen.
 */
package org.cocos2dx.lib;

import android.util.Pair;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    /** Each URL loaded, with the web view that loaded it. */
    public static final List<Pair<WebView, String>> loaded = Collections.synchronizedList(new ArrayList<>());

    @RealObject
    private WebView realWebView;

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        loaded.add(new Pair<>(realWebView, url));
        super.loadUrl(url, additionalHttpHeaders);
    }
}
