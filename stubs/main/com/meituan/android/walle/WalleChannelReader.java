/*
 * Stand-in for Walle's channel reader (not served from Maven Central). Walle reads a channel
 * that its build step writes into the APK signing block; no such step runs here, so there is
 * no channel and, as with an unmarked APK, null comes back.
 */
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
