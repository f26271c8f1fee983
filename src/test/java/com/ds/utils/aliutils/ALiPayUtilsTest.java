/*
 * Checks how ALiPayUtils turns a pay result string into a callback, without calling pay. Each
 * delivery builds a fresh activity and an ALiPayUtils whose listener records the name of the
 * method it hears. It then posts a what = 1 message carrying the string onto the private mHandler.
 * It drains the main looper so the handler runs before the next delivery. PayResult is also
 * checked on its own for how it splits out its three braced fields.
 */
package com.ds.utils.aliutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * ALiPayUtils: the text the Alipay SDK's PayTask.pay returns, handed back to the main thread,
 * becomes exactly one success, waiting or fail call.
 */
@RunWith(RobolectricTestRunner.class)
public class ALiPayUtilsTest {
    /**
     * Every deliver call in one test appends here, so the list order is the delivery order. JUnit
     * makes a new test instance per test method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Builds a new activity and ALiPayUtils each time, so only the shared calls list links one
     * delivery to the next. A null payTaskResult is passed through as the message object
     * unchanged.
     */
    private void deliver(String payTaskResult) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ALiPayUtils utils = new ALiPayUtils(activity, new ALiPayUtils.ALiPayResult() {
            @Override
            public void success() {
                calls.add("success");
            }

            @Override
            public void fail() {
                calls.add("fail");
            }

            @Override
            public void waiting() {
                calls.add("waiting");
            }
        });
        // What pay()'s thread does with PayTask.pay's answer.
        Field handlerField = ALiPayUtils.class.getDeclaredField("mHandler");
        // mHandler is private, so the field must be made accessible before it can be read.
        handlerField.setAccessible(true);
        Message msg = new Message();
        // what = 1 is the message code this test relies on the handler acting on.
        msg.what = 1;
        msg.obj = payTaskResult;
        ((Handler) handlerField.get(utils)).sendMessage(msg);
        // Runs the queued message now, so the listener has recorded its call before deliver
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusDecidesTheCallback() throws Exception {
        deliver("resultStatus={9000};memo={};result={\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}");
        deliver("resultStatus={8000};memo={processing};result={}");
        deliver("resultStatus={6001};memo={用户中途取消};result={}");
        deliver(null);
        // Traced in order: 9000 gives success, 8000 gives waiting, 6001 gives fail, and a null
        // string also gives fail rather than an exception.
        assertEquals(List.of("success", "waiting", "fail", "fail"), calls);
    }

    @Test
    public void payResultReadsTheThreeFields() {
        PayResult result = new PayResult("resultStatus={9000};memo={ok};result={a=1;b={2}}");
        assertEquals("9000", result.getResultStatus());
        assertEquals("ok", result.getMemo());
        // The result field keeps its inner semicolons and braces, so "result={a=1;b={2}}" reads
        // back as "a=1;b={2}".
        assertEquals("a=1;b={2}", result.getResult());
        // A string with no resultStatus part leaves the status null instead of empty.
        assertNull(new PayResult("").getResultStatus());
    }
}
