/* Stand-in for ShareSDK's WechatMoments platform name (not served from Maven Central). */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
