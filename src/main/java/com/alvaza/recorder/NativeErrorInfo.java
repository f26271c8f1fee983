/*
 * Turns integer results from native recorder calls into an app result code and a message. Codes
 * down to -65535 are kept as they are. More negative codes pack a source line and an error number,
 * and the number is looked up in a fixed table of known native errors. Matched results are the
 * shared table instances, and the line of a matched error is logged but not stored in them.
 */
package com.alvaza.recorder;

import com.alvaza.utils.Log;

import java.util.Locale;

class NativeErrorInfo {
    /**
     * Each entry pairs a native error number with its app result, and fromErrorCode matches on the
     * native number only.
     */
    private static final NativeErrorInfo[] errors = {
            new NativeErrorInfo(4, -11, "Open video encoder failed"),
            new NativeErrorInfo(5, -12, "Open audio encoder failed"),
            new NativeErrorInfo(6, -13, "Open video decoder failed"),
            new NativeErrorInfo(7, -14, "Open audio decoder failed"),
            new NativeErrorInfo(8, -15, "Video encode failed\uff01"),
            new NativeErrorInfo(9, -16, "Audio encode failed"),
            new NativeErrorInfo(10, -17, "Video decode failed\uff01"),
            new NativeErrorInfo(11, -18, "Audio decode failed"),
            new NativeErrorInfo(14, -19, "Invalid parameter"),
            new NativeErrorInfo(10056, -201, "ImageReader invalid surface format"),
            new NativeErrorInfo(401, -401, "auth failed"),
    };
    public final int appResult;
    public final String errorInfo;
    public final int nativeErrorNo;
    public final int nativeErrorLine;

    public NativeErrorInfo(int nativeErrorNo, int appResult, String errorInfo) {
        this(nativeErrorNo, appResult, errorInfo, 0);
    }

    /**
     * construction function.
     *
     * @param nativeErrorNo   native return the error number.
     * @param appResult       convert the native error number to app result, not equal to nativeErrorNo.
     * @param errorInfo       this error information.
     * @param nativeErrorLine native return the error line..
     */
    public NativeErrorInfo(int nativeErrorNo, int appResult, String errorInfo, int nativeErrorLine) {
        this.nativeErrorNo = nativeErrorNo;
        this.appResult = appResult;
        this.errorInfo = errorInfo;
        this.nativeErrorLine = nativeErrorLine;
    }

    public static NativeErrorInfo fromErrorCode(int errorCode) {
        // Codes from -65535 upward, positives included, pass through with a null message; 0
        // becomes -1, so this branch never returns zero.
        if (errorCode >= -65535) {
            if (errorCode == 0)
                errorCode = -1;
            return new NativeErrorInfo(errorCode, errorCode, null);
        } else {
            errorCode = -errorCode;
            int line = errorCode >> 16;
            int errorNo = errorCode & 0xFFFF;
            for (int i = 0; i < errors.length; i++) {
                if (errors[i].nativeErrorNo == errorNo) {
                    Log.e("Recorder", String.format(Locale.getDefault(), "errorLine:%d,errorNo:%d,appResult:%d", line, errors[i].nativeErrorNo, errors[i].appResult));
                    return errors[i];
                }
            }
            return new NativeErrorInfo(-errorNo, -errorNo, "", line);
        }

    }

    @Override
    public String toString() {
        return "NativeErrorInfo [nAppResult=" + appResult + ", nNativeErrorNo=" + nativeErrorNo
                + ", strErrorInfo=" + errorInfo + ", nNativeErrorLine=" + nativeErrorLine + "]";
    }

}
