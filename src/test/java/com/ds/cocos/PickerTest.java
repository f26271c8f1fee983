/*
 * Opens the date pickers through Picker's static calls in a Robolectric-started AppActivity and
 * moves a wheel with synthetic touch events. It checks the JSON Lua gets on finish, the silence on
 * cancel, and how the start and end bounds clamp the first date. The replies helper is shared with
 * the marquee and picture tests to read one listener's answers in order.
 */
package com.ds.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.contrarywind.view.WheelView;
import com.ds.voicesprite.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private AppActivity activity;

    @Before
    public void start() {
        Cocos2dxLuaJavaBridge.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Lua's replies so far. */
    static List<String> replies(int listener) {
        // Runs posted work first, then returns every answer for the listener in the order it was
        // sent, so tests can check that exactly one came or none did.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> values = new ArrayList<>();
        for (Pair<Integer, String> call : Cocos2dxLuaJavaBridge.calls) {
            if (call.first == listener) {
                values.add(call.second);
            }
        }
        return values;
    }

    /** Drags the wheel by the given number of rows, as the user's finger does (positive: to later rows). */
    static void drag(WheelView wheel, int rows) {
        // Finger moves up by rows item heights: for rows 1 and item height h, the finger goes from
        // 300 to 300 - h, which scrolls to the next row.
        long now = SystemClock.uptimeMillis();
        float y = 300;
        float to = y - rows * wheel.getItemHeight();
        // Down, move and up share one down time and step 50 ms apart, so the wheel sees them as
        // one drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, to, 0));
    }

    @Test
    public void theDateTheUserSetsGoesToLuaOnFinish() {
        Picker.openDatePicker3(7, "2024-03-05", "2020-01-01", "2025-12-31", true);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup wheels = activity.findViewById(R.id.timepicker);
        assertEquals(3, wheels.getChildCount());
        // The third wheel is the day: moving one row later turns 05 into 06, as the reply below
        // shows.
        drag((WheelView) wheels.getChildAt(2), 1);

        activity.findViewById(R.id.tv_finish).performClick();

        assertEquals(List.of("{\"month\":\"03\",\"year\":\"2024\",\"day\":\"06\"}"), replies(7));
        assertNull(activity.findViewById(R.id.timepicker));
    }

    @Test
    public void cancelClosesWithoutAReplyAndADayLessPickerShowsYearAndMonth() {
        Picker.openDatePicker4(7, "2024-03-05", "", "", false, true);
        shadowOf(Looper.getMainLooper()).idle();
        // This picker shows two wheels, year and month, instead of three.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.timepicker)).getChildCount());

        // The cancel button's id comes from another package's R class.
        activity.findViewById(com.dalrivio.pro.R.id.iv_cancel).performClick();

        assertTrue(replies(7).isEmpty());
        assertNull(activity.findViewById(R.id.timepicker));
    }

    @Test
    public void theRangeHoldsOnlyWithBothBounds() {
        // 2019-06-01 lies before the start bound 2020-01-01; with both bounds set, finishing
        // without a move returns the start date.
        Picker.openDatePicker3(7, "2019-06-01", "2020-01-01", "2020-12-31", true);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_finish).performClick();
        // With the end bound empty the range is not applied, so the requested date comes back
        // unchanged.
        Picker.openDatePicker3(8, "2019-06-01", "2020-01-01", "", true);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_finish).performClick();

        assertEquals(List.of("{\"month\":\"01\",\"year\":\"2020\",\"day\":\"01\"}"), replies(7));
        assertEquals(List.of("{\"month\":\"06\",\"year\":\"2019\",\"day\":\"01\"}"), replies(8));
    }
}
