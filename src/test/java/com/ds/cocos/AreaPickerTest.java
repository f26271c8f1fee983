/*
 * Opens AreaPicker's wheel picker over an AppActivity and checks the JSON of province, city and
 * area that reaches the Lua listener on confirm. The open helper calls openAreaPick and idles the
 * main looper so the picker is shown before its views are looked up. The replies and drag helpers
 * come from PickerTest.
 */
package com.ds.cocos;

import static com.ds.cocos.PickerTest.drag;
import static com.ds.cocos.PickerTest.replies;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AreaPickerTest {
    private AppActivity activity;

    @Before
    public void start() {
        // Cleared before the activity is built, so replies hold only this test's answers.
        Cocos2dxLuaJavaBridge.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private void open(int listener, String city, String area) {
        // The province argument is empty; as the replies show, the province is found from the
        // given city.
        AreaPicker.openAreaPick(listener, "", city, area);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePreselectedAreaGoesToLuaOnConfirm() {
        open(5, "深圳市", "南山区");
        // Confirming without touching the wheels sends the preselected city and area.
        activity.findViewById(R.id.btnSubmit).performClick();

        assertEquals(List.of("{\"area\":\"南山区\",\"province\":\"广东省\",\"city\":\"深圳市\"}"), replies(5));
    }

    @Test
    public void aLaterOpenStartsAtTheFirstAreaOfACityWhoseAreaIsNotFound() {
        open(5, "深圳市", "南山区");
        activity.findViewById(R.id.btnSubmit).performClick();
        // 珠海市 has three areas; the area index 2 of the open before must not carry over.
        open(6, "珠海市", "");
        activity.findViewById(R.id.btnSubmit).performClick();

        assertEquals(List.of("{\"area\":\"香洲区\",\"province\":\"广东省\",\"city\":\"珠海市\"}"), replies(6));
    }

    @Test
    public void aCityWithoutAreasAnswersAnEmptyArea() {
        open(5, "广州市", "天河区");
        ViewGroup wheels = activity.findViewById(R.id.optionspicker);
        // Dragging the second wheel three items lands on 东莞市, a city with no areas, so the reply's
        // area is an empty string.
        drag((WheelView) wheels.getChildAt(1), 3);
        activity.findViewById(R.id.btnSubmit).performClick();

        assertEquals(List.of("{\"area\":\"\",\"province\":\"广东省\",\"city\":\"东莞市\"}"), replies(5));
    }
}
