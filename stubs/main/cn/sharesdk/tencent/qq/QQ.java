/* Stand-in for ShareSDK's QQ platform name (not served from Maven Central). */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
