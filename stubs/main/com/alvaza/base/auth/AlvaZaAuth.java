package com.alvaza.base.auth;

import android.content.Context;

/**
 * Stand-in for the editing SDK's licence server client. There is no licence server and no key
 * here, so every check refuses: the features report unavailable (-1) and export is not enabled.
 * init and initOther only note that they were called; they grant nothing.
 */
public final class AlvaZaAuth {

    /** The answer of the enable checks: 0 enabled, 1 expired, -1 not available. */
    private static final int UNAVAILABLE = -1;

    private static boolean mainInited;

    private AlvaZaAuth() {
    }

    public static void init(Context context, String appKey, String appSecret, String licenseKey) {
        mainInited = true;
    }

    public static boolean isMainIsInited() {
        return mainInited;
    }

    public static void initOther(String appName) {
    }

    public static int enableEditorBase() {
        return UNAVAILABLE;
    }

    public static int enablePEBase() {
        return UNAVAILABLE;
    }

    public static int enablePEAdv() {
        return UNAVAILABLE;
    }

    public static void checkExport() {
    }

    public static boolean exportEnable() {
        return false;
    }

    public static String exportFailedMsg() {
        return "Export is not licensed: no licence server.";
    }
}
