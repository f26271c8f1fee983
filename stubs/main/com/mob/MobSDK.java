/*
 * Stand-in for MobTech's MobSDK (not served from Maven Central): a sign-in/share service that
 * cannot be reached here. It only keeps the privacy-consent answer the app submits.
 */
package com.mob;

public class MobSDK {
    private static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }
}
