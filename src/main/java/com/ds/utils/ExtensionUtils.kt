/*
 * Provides a process-wide fast-click check that shares one timestamp across callers, plus thin
 * wrappers that show a message through ToastUtils.
 */
package com.ds.utils

import android.os.SystemClock
import com.hjq.toast.ToastUtils

const val MIN_DELAY_TIME = 500  // 两次点击间隔不能少于500ms

private var lastClickTime: Long = 0


fun isFastClick(): Boolean {
    var flag = true
    val currentClickTime = SystemClock.elapsedRealtime()
    if (currentClickTime - lastClickTime >= MIN_DELAY_TIME) {
        flag = false
    }
    // The timestamp updates on every call, even fast ones, so taps at 1000, 1300 and 1700ms after
    // boot all count as fast because each gap is under 500ms.
    lastClickTime = currentClickTime
    return flag
}

fun toast(message: CharSequence) {
    ToastUtils.show(message)
}

fun toastShort(message: CharSequence) {
    ToastUtils.show(message)
}
