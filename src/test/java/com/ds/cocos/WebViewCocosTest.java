/*
 * Drives the static WebViewCocos entry points that Lua calls, then checks what the hosted page,
 * the view's layout, the activity window and Lua receive. Each test begins with start(), which
 * resets the web view singleton and clears the recorded page loads and Lua calls, so urls() and
 * lua() hold only what that test caused. Most steps post work to the main looper, so the tests run
 * it with idle() or advance() before asserting.
 */
package com.ds.cocos;

import static com.ds.cocos.WebTestSupport.advance;
import static com.ds.cocos.WebTestSupport.idle;
import static com.ds.cocos.WebTestSupport.lua;
import static com.ds.cocos.WebTestSupport.received;
import static com.ds.cocos.WebTestSupport.start;
import static com.ds.cocos.WebTestSupport.urls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ds.view.WebActivity;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebViewCocosTest {
    @Test
    public void luaOpensShowsAndClosesTheMainView() throws Exception {
        start();
        // Both loads show up in the order of the calls: the URL goes to the page through
        // javascript:openMainWebView, and showing it sends the page a sendMessageToH5 whose tid is
        // showWebView.
        WebViewCocos.openMainWebView(5, "https://h5.example/main");
        WebViewCocos.showWebView();
        idle();
        assertEquals(View.VISIBLE, WebViewCocos.getInstance().getVisibility());
        assertEquals(Arrays.asList("javascript:openMainWebView('https://h5.example/main')",
                "javascript:sendMessageToH5('{\"tid\":\"showWebView\"}')"), urls());

        // Closing reports {"name":"close"} to the Lua function id that openMainWebView was given,
        // 5 here.
        WebViewCocos.closeView();
        idle();
        assertEquals(Arrays.asList("{\"name\":\"close\"}"), lua(5));
    }

    @Test
    public void theViewTakesTheHeightEachPlanGives() throws Exception {
        AppActivity activity = start();
        WebViewCocos view = WebViewCocos.getInstance();
        // Each plan's height is checked against this pixel count, so the assertions hold for
        // whatever screen the sandbox reports.
        int screen = activity.getResources().getDisplayMetrics().heightPixels;

        WebViewCocos.openMinWebView(6, "https://h5.example/mini");
        idle();
        // The mini plan takes half the screen; on an 800-pixel screen that is 400.
        assertEquals(screen / 2, view.getLayoutParams().height);
        // Opening the mini view also stops the soft keyboard from resizing or panning the window.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, activity.getWindow().getAttributes().softInputMode);
        WebViewCocos.openWebView(6, "https://h5.example/full");
        idle();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        assertEquals("javascript:openWebView('https://h5.example/full')", urls().get(urls().size() - 1));
        WebViewCocos.setMinView();
        idle();
        // The division comes first, so on an 801-pixel screen this is 801 / 5 = 160, times 3 =
        // 480, not 480.6.
        assertEquals(screen / 5 * 3, view.getLayoutParams().height);
        WebViewCocos.setNumberView(120);
        idle();
        // The extra pixels are added to the min height instead of replacing it: 480 + 120 = 600 on
        // that screen.
        assertEquals(screen / 5 * 3 + 120, view.getLayoutParams().height);
        WebViewCocos.setNumberView(0);
        idle();
        // A value of 0 brings the height back to the plain min height, so successive calls do not
        // pile up.
        assertEquals(screen / 5 * 3, view.getLayoutParams().height);

        // true resizes the window for the keyboard and keeps the keyboard hidden; false pans the
        // window instead.
        WebViewCocos.setAdjustPlan(true);
        idle();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN,
                activity.getWindow().getAttributes().softInputMode);
        WebViewCocos.setAdjustPlan(false);
        idle();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, activity.getWindow().getAttributes().softInputMode);
    }

    @Test
    public void hidingSlidesOutBeforeTheViewGoesAndShowingAgainKeepsIt() throws Exception {
        start();
        WebViewCocos view = WebViewCocos.getInstance();
        WebViewCocos.showWebView();
        WebViewCocos.hideWebView();
        // The hide message is the second sendMessageToH5, after the showWebView one, and it is
        // already there before the looper has run.
        assertEquals("{\"tid\":\"hideWebView\"}", received("sendMessageToH5").get(1).toString());
        // While it slides out, the view stays visible; it only goes once 250 ms of looper time
        // have passed.
        assertEquals(View.VISIBLE, view.getVisibility());
        advance(250);
        assertEquals(View.GONE, view.getVisibility());

        // Showing it again before it has slid out keeps it.
        WebViewCocos.showWebView();
        // A show that arrives during the slide-out cancels the pending GONE, so it stays visible
        // even 300 ms on, past the 250 ms the hide takes.
        WebViewCocos.hideWebView();
        WebViewCocos.showWebView();
        advance(300);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void messagesAreQuotedForThePageAndEmptyUrlsIgnored() throws Exception {
        start();
        WebViewCocos.openMainWebView(5, "https://h5.example/main");
        // The JSON holds an apostrophe, an escaped backslash and an escaped newline. In the loaded
        // URL the page gets the text inside single quotes, with the quote written as \' and each
        // backslash doubled, so \\ becomes four backslashes and \n becomes \\n. Read back by
        // received(), the text comes out unchanged.
        WebViewCocos.sendMessageToH5("{\"text\":\"it's a \\\\ \\n\"}");
        // clearWebView carries no argument, so the page is called with an empty string.
        WebViewCocos.clearWebView();
        // An empty URL loads nothing and does not replace the Lua function id, so the close still
        // goes to 5, not to 7.
        WebViewCocos.openMainWebView(7, "");
        WebViewCocos.openWebView(7, "");
        idle();
        assertEquals(Arrays.asList("javascript:openMainWebView('https://h5.example/main')",
                "javascript:sendMessageToH5('{\"text\":\"it\\'s a \\\\\\\\ \\\\n\"}')",
                "javascript:clearWebView('')"), urls());
        assertEquals("it's a \\ \n", received("sendMessageToH5").get(0).getString("text"));

        // The empty URL left the page's Lua function as it was.
        WebViewCocos.closeView();
        idle();
        assertEquals(1, lua(5).size());
        assertTrue(lua(7).isEmpty());
    }

    @Test
    public void aPercentSignInAChatMessageIsNotDecodedOnTheWay() throws Exception {
        start();
        // The text holds a literal "%25"; if it were sent as it stands, decoding would turn it
        // into "%" before the page saw it.
        WebViewCocos.messageCallBack("{\"text\":\"100%25\"}");
        idle();
        // loadUrl percent-decodes a javascript: address, so % goes as the script escape \x25
        assertEquals("javascript:messageCallBack('{\"text\":\"100\\x2525\"}')", urls().get(urls().size() - 1));
    }

    @Test
    public void pagesOpenOutsideAndInside() throws Exception {
        AppActivity activity = start();
        // Outside pages go to the system as an ACTION_VIEW intent, with the URL as its data.
        WebViewCocos.goOutWebView("https://www.example.com/");
        idle();
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.com/", outside.getDataString());

        // An empty URL starts no activity at all.
        WebViewCocos.goInWebView(8, "Help", "");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Inside pages open WebActivity, with the title and the URL passed as the "title" and
        // "url" extras.
        WebViewCocos.goInWebView(8, "Help", "https://h5.example/help");
        idle();
        Intent inside = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), inside.getComponent().getClassName());
        assertEquals("Help", inside.getStringExtra("title"));
        assertEquals("https://h5.example/help", inside.getStringExtra("url"));
    }
}
