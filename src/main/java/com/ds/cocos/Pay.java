/*
 * Bridges payment requests from the Cocos game layer to the Alipay and WeChat SDKs. init stores
 * the activity in a static field that every other method uses, so it must run first. Alipay calls
 * run on the UI thread. They report success or failure either to a Lua callback id, posted to the
 * GL thread through toCocos, or as JSON to WebViewCocos when no id is given. WeChat calls parse a
 * JSON order into PayInfoBean and send a PayReq, and no payment result is delivered from this
 * class.
 */
package com.ds.cocos;

import com.ds.bean.PayInfoBean;
import com.ds.utils.aliutils.ALiPayUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Pay
{
    /**
     * Activity from init; null until then, so any call made before init throws
     * NullPointerException when it posts to a thread.
     */
    private static Cocos2dxActivity mContext ;

    /**
     * Lua callback id of the latest WeChat request; wxP without an id and all Alipay calls leave
     * it unchanged, so it keeps the previous value, starting at 1.
     */
    public static int wxCocosListener = 1 ;

    public static void zhiP(int cocosListener, String prepay_id)
    {
        aliPay(prepay_id,cocosListener);
    }

    public static void zhiP(String prepay_id)
    {
        aliPay(prepay_id);
    }
    public static void init(Cocos2dxActivity mcontext)
    {
        mContext = mcontext;
    }
    public static void wxP(int cocosListener, String payInfoBean)
    {
        // Stored before the parse is posted, so it is set even if the JSON later fails to parse.
        wxCocosListener = cocosListener ;
        mContext.runOnUiThread(()->{
            // Lenient mode lets Gson accept loosely formed JSON from the caller, such as unquoted
            // names.
            Gson gson = new GsonBuilder().setLenient().create();
            PayInfoBean data = gson.fromJson(payInfoBean, PayInfoBean.class);
            wxPay(data);
        });
    }
    public static void wxP(String payInfoBean)
    {
        mContext.runOnUiThread(()->{
            Gson gson = new GsonBuilder().setLenient().create();
            PayInfoBean data = gson.fromJson(payInfoBean, PayInfoBean.class);
            wxPay(data);
        });
    }
    private static void aliPay(String prepay_id, final int cocosListener)
    {
        mContext.runOnUiThread(()->{
            // waiting() is empty, so a pending result sends nothing; only success ("1") and fail
            // ("0") reach Lua.
            ALiPayUtils utils = new ALiPayUtils(mContext, new ALiPayUtils.ALiPayResult() {
                @Override
                public void success() {
                    toCocos(cocosListener,"1");
                }

                @Override
                public void waiting() {

                }

                @Override
                public void fail() {
                    toCocos(cocosListener,"0");
                }
            });
            utils.pay(prepay_id);
        });
    }
    private static void aliPay(String prepay_id)
    {
        mContext.runOnUiThread(()->{
            ALiPayUtils utils = new ALiPayUtils(mContext, new ALiPayUtils.ALiPayResult() {
                @Override
                public void success() {
                    // Without a Lua id the result goes to the web view as
                    // {"paytype":"aliPay","result":"1"}, or "0" on failure.
                    Map<String,String>map = new HashMap<String, String>();
                    map.put("paytype","aliPay");
                    map.put("result","1");
                    Gson gson = new Gson();
                    WebViewCocos.getInstance().payCallBack(gson.toJson(map));
                }

                @Override
                public void waiting() {

                }

                @Override
                public void fail() {
                    Map<String,String>map = new HashMap<String, String>();
                    map.put("paytype","aliPay");
                    map.put("result","0");
                    Gson gson = new Gson();
                    WebViewCocos.getInstance().payCallBack(gson.toJson(map));
                }
            });
            utils.pay(prepay_id);
        });
    }
    private static void wxPay(PayInfoBean payInfoBean)
    {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext,"YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        PayReq req = new PayReq();
        req.appId = payInfoBean.appid;
        req.partnerId = payInfoBean.mch_id;
        req.prepayId = payInfoBean.prepay_id;
        // Fixed package value of the WeChat app-pay request; the other fields are copied straight
        // from the parsed order.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = payInfoBean.nonce_str;
        // String concatenation turns the numeric timestamp into the string field PayReq needs.
        req.timeStamp = ""+payInfoBean.timestamp;
        req.sign = payInfoBean.app_sign;
        api.sendReq(req);
    }

    public static void toCocos(int cocosListener,String result)
    {
        // Lua functions are called on the GL thread, where the Cocos Lua engine runs, not on the
        // UI thread that delivered the SDK result.
        mContext.runOnGLThread(()->{
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cocosListener,result);
        });
    }
    private static void wxMiniPay(int cocosListener,String id,String path)
    {
        // Besides wxP with an id, only this method updates the shared listener id.
        wxCocosListener = cocosListener ;
        mContext.runOnUiThread(()->{
            IWXAPI api = WXAPIFactory.createWXAPI(mContext,
                    "YOUR_WX_APP_ID");
            api.registerApp("YOUR_WX_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = id;//拉起的小程序的username
            req.path = path;//拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 打开正式版
            api.sendReq(req);
        });
    }
}
