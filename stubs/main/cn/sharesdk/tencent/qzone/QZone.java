/* Stand-in for ShareSDK's QZone platform name (not served from Maven Central). */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
