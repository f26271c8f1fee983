/*
 * Drives the page's JsToAndroidInterface through WebTestSupport. start builds the game activity,
 * js() returns the interface, idle and advance run the main looper, lua(id) lists the strings sent
 * to a Lua function, and received(name) gives the JSON of the page calls made under that name. The
 * tests cover messages between page and game, device reads and writes, location, keyboard height
 * and view sizing. Each reply to the page carries a tid that names the kind of request it answers.
 */
package com.ds.cocos;

import static com.ds.cocos.WebTestSupport.advance;
import static com.ds.cocos.WebTestSupport.idle;
import static com.ds.cocos.WebTestSupport.js;
import static com.ds.cocos.WebTestSupport.lua;
import static com.ds.cocos.WebTestSupport.received;
import static com.ds.cocos.WebTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsToAndroidInterfaceTest {
    @Test
    public void thePageTalksToTheGame() throws Exception {
        start();
        // The main view's messages go to function 5 and the full view's to function 6.
        WebViewCocos.openMainWebView(5, "https://h5.example/main");
        WebViewCocos.openWebView(6, "https://h5.example/full");
        // callCocosMethod passes its text to function 5 unchanged. openView sends an openview
        // message with viewName and the given JSON's fields merged in, so id 3 appears at the top
        // level.
        js().callCocosMethod("{\"name\":\"pay\"}");
        js().openView("shop", "{\"id\":3}");
        idle();
        assertEquals("{\"name\":\"pay\"}", lua(5).get(0));
        JSONObject open = new JSONObject(lua(5).get(1));
        assertEquals("openview", open.getString("name"));
        assertEquals("shop", open.getString("viewName"));
        assertEquals(3, open.getInt("id"));

        // postMessage reaches the full view's function half a second later; an empty one never.
        js().postMessage("");
        js().postMessage("{\"name\":\"ready\"}");
        // Checking at 499 ms and then at 500 ms pins the delivery to the 500 ms mark, not earlier.
        advance(499);
        assertTrue(lua(6).isEmpty());
        advance(1);
        assertEquals(Arrays.asList("{\"name\":\"ready\"}"), lua(6));

        // Each closeView sends a close message to function 5; the one given text also passes that
        // text to function 6.
        js().closeView("{\"name\":\"done\"}");
        js().closeView();
        idle();
        assertEquals(Arrays.asList("{\"name\":\"ready\"}", "{\"name\":\"done\"}"), lua(6));
        assertEquals(Arrays.asList("{\"name\":\"close\"}", "{\"name\":\"close\"}"), lua(5).subList(2, 4));
    }

    @Test
    public void thePageUsesTheDevice() throws Exception {
        AppActivity activity = start();
        js().copyContent("copied text");
        js().PasteContentH5();
        js().setAppScreenBrightness(128);
        js().getAppScreenBrightness();
        js().setMediaVolume(60);
        js().getMediaVolume();
        js().showMiniTip("saved");
        idle();
        // Only three replies come from the six calls, in request order. The first carries the
        // copied text with tid 19125, the second the brightness 128 with tid 19123, and the third
        // the volume 60.
        List<JSONObject> replies = received("sendH5Message");
        assertEquals("copied text", replies.get(0).getString("data"));
        assertEquals("19125", replies.get(0).getString("tid"));
        assertEquals(128.0, replies.get(1).getDouble("value"), 0.01);
        assertEquals("19123", replies.get(1).getString("tid"));
        // The window brightness is the 0–255 value scaled to the range 0 to 1, so 128 becomes
        // about 0.502.
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(60, replies.get(2).getInt("value"));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBrightnessBeforeThePageSetsOneIsTheSystems() throws Exception {
        AppActivity activity = start();
        // Until the page sets a brightness, the read falls back to the system setting, here 100.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        js().getAppScreenBrightness();
        idle();
        assertEquals(100.0, received("sendH5Message").get(0).getDouble("value"), 0.01);
    }

    @Test
    public void theLocationIsTheFreshestFixOrEmpty() throws Exception {
        AppActivity activity = start();
        // With no permission and no provider enabled, latitude and longitude come back as empty
        // strings under tid 19098.
        js().getLocation();
        idle();
        JSONObject none = received("sendH5Message").get(0);
        assertEquals("", none.getString("latitude"));
        assertEquals("", none.getString("longitude"));
        assertEquals(19098, none.getInt("tid"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = activity.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The two fixes have times 1000 and 2000, and the reply carries the later GPS fix, so the
        // newer time decides which fix is used.
        Location old = new Location(LocationManager.NETWORK_PROVIDER);
        old.setLatitude(1);
        old.setLongitude(2);
        old.setTime(1000);
        Location fresh = new Location(LocationManager.GPS_PROVIDER);
        fresh.setLatitude(31.23);
        fresh.setLongitude(121.47);
        fresh.setTime(2000);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, old);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fresh);
        js().getLocation();
        idle();
        JSONObject fix = received("sendH5Message").get(1);
        assertEquals(31.23, fix.getDouble("latitude"), 1e-9);
        assertEquals(121.47, fix.getDouble("longitude"), 1e-9);
    }

    @Test
    public void theKeyboardHeightIsWhatTheActivityMeasuredElseZero() throws Exception {
        AppActivity activity = start();
        // Before any layout change, this first request is answered with 0.
        js().getSoftKeyBoardHeight();
        // Robolectric's visible frame is the display: a keyboard hides 300 px of it, then a strip too small to be one.
        View root = activity.getWindow().getDecorView();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Shrinking the visible height by 300 px and dispatching a global layout makes the
        // activity measure a 300 px keyboard, which answers the second request.
        display.setHeight(root.getHeight() - 300);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        js().getSoftKeyBoardHeight();
        // A 10 px gap is not taken as a keyboard, so MobileData still holds 300 afterwards.
        display.setHeight(root.getHeight() - 10);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        List<JSONObject> replies = received("sendH5Message");
        assertEquals(0, replies.get(0).getInt("data"));
        assertEquals(300, replies.get(1).getInt("data"));
        assertEquals(19122, replies.get(1).getInt("tid"));
        assertEquals(300, MobileData.getSoftKeyBoardHeight());
    }

    @Test
    public void thePageSizesTheView() throws Exception {
        AppActivity activity = start();
        int screen = activity.getResources().getDisplayMetrics().heightPixels;
        WebViewCocos.openWebView(6, "https://h5.example/full");
        js().setMinView();
        idle();
        // setMinView sets the height to three fifths of the screen height, dividing first: an 800
        // px screen gives 800 / 5 * 3 = 480.
        assertEquals(screen / 5 * 3, WebViewCocos.getInstance().getLayoutParams().height);
        // inputClickMore adds its 80 px to that height, and setAdjustPlan(true) sets the window to
        // resize for input with the keyboard state hidden.
        js().inputClickMore(80);
        js().setAdjustPlan(true);
        idle();
        assertEquals(screen / 5 * 3 + 80, WebViewCocos.getInstance().getLayoutParams().height);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN,
                activity.getWindow().getAttributes().softInputMode);
    }
}
