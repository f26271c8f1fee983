package com.ds.utils.utils;

import com.ds.utils.LogUtil;

/**
 * Error log of the recording bridges; goes to {@link LogUtil}.
 */
public class LogUtils {

    public static void LOGE(String msg) {
        LogUtil.e(msg);
    }
}
