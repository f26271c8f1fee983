/* Stand-in for RongCloud push's channel types (RongCloud's SDK is not served from Maven Central). */
package io.rong.push;

public enum PushType {
    RONG, HUAWEI, XIAOMI, VIVO, OPPO, MEIZU, GOOGLE_FCM
}
