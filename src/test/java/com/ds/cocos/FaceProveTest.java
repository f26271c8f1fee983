/*
 * Calls FaceProve.initFace with fixed identity inputs and checks that Lua function 4 receives "0"
 * and that a toast explains the failure. The two cases differ only in the fifth argument. When it
 * is non-empty, the call gets past login and fails verification; when it is empty, the call is
 * refused at login.
 */
package com.ds.cocos;

import static com.ds.cocos.PickerTest.replies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceProveTest {
    @Before
    public void start() {
        Cocos2dxLuaJavaBridge.calls.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void aCheckThatCannotVerifyAnswersZeroAndSaysWhy() {
        FaceProve.initFace(4, "110101199001011234", "sign", "Ann", "nonce1", "user1");

        assertEquals(List.of("0"), replies(4));
        // Only the toast's prefix is checked, so any text after it may vary.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("刷脸失败!"));
    }

    @Test
    public void missingInputIsRefusedAtLoginWithZeroAndAToast() {
        // The fifth argument is empty, which is what gets the call refused at login.
        FaceProve.initFace(4, "110101199001011234", "sign", "Ann", "", "user1");

        assertEquals(List.of("0"), replies(4));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("传入参数有误！"));
    }
}
