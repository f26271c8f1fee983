/*
 * Drives the system vibrator: both Vibrate overloads fetch the service from the given Activity and
 * keep it in a static field, which stop() cancels, so stop() needs an earlier Vibrate call;
 * virateCancle fetches its own instance instead.
 */
package com.ds.utils;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

/**
 * 提示帮助类
 */
public class TipHelp {

    private static Vibrator vib; // 震动对象

    /**
     * 震动 传入震动毫秒数时间
     */
    public static void Vibrate(final Activity activity, long milliseconds) {
        vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * 震动 传入震动数组与是否重复震动
     */
    public static void Vibrate(final Activity activity, long[] pattern, boolean isRepeat) {
        vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        // Repeat index 1 loops from the pattern's second entry, skipping the leading delay, until
        // cancelled.
        vib.vibrate(pattern, isRepeat ? 1 : -1); // -1不重复 非-1为从pattern的指定下标开始重复
    }

    /**
     * 停止震动
     */
    public static void stop() {
        vib.cancel();
    }


    /**
     * 取消震动
     */
    public static void virateCancle(final Activity activity) {
        Vibrator vibrator;
        vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

}
