package com.alvaza.base.lib.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Reads /proc/cpuinfo and tells whether the SDK's native code can run on this CPU: 64-bit ARM,
 * x86 and x86_64 always; 32-bit ARM (armeabi-v7a) unless /proc/cpuinfo lists ARM features without
 * NEON.
 */
public final class CpuInfoReader {

    /** The ARM "Features" line, lower case; null when none was read. */
    private static String features;

    private CpuInfoReader() {
    }

    public static void readCpuAllInfo() {
        features = null;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim().toLowerCase(Locale.US);
                if (key.equals("features")) {
                    features = line.substring(colon + 1).trim().toLowerCase(Locale.US);
                }
            }
        } catch (IOException e) {
            LogUtil.w("CpuInfoReader", "readCpuAllInfo: " + e);
        }
    }

    public static boolean isSupportedCPU() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if ("arm64-v8a".equals(abi) || "x86".equals(abi) || "x86_64".equals(abi)) {
                return true;
            }
            if ("armeabi-v7a".equals(abi) && (features == null
                    || features.contains("neon") || features.contains("asimd"))) {
                return true;
            }
        }
        return false;
    }
}
