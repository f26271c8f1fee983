/*
 * Bridges payment requests from the Cocos layer to Alipay and WeChat Pay. `init` must receive the
 * activity before any other call, because every path uses `mContext` to hop onto the UI thread or
 * the GL thread. The Alipay overloads that take a Lua id send "1" or "0" back to that Lua function
 * through `toCocos`. The overloads without an id send a JSON object with paytype and result to
 * `WebViewCocos`. WeChat orders arrive as JSON, are parsed into `PayInfoBean` and are sent as a
 * `PayReq`; no result is delivered in this file, and the Lua id is only stored in
 * `wxCocosListener`.
 */
package com.ds.cocossimon;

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

public class Pay {

    /**
     * Activity set by `init`; it is null until then, so any payment call made earlier throws
     * `NullPointerException`.
     */
    private static org.cocos2dx.lib.Cocos2dxActivity mContext;

    /**
     * Lua callback id of the latest WeChat request. It starts at 1 and is overwritten by each
     * `wxP(int, String)` and `wxMiniPay` call, so overlapping requests share one slot.
     */
    public static int wxCocosListener = 1;
    /**
     * Results are posted with `runOnGLThread` so that the Lua function runs on the Cocos GL thread
     * rather than on the UI thread or the SDK's callback thread.
     */
    public static void toCocos(final int IDLua, final String message) {
        mContext.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaFunctionWithString(IDLua, message));
    }
    public static void init(Cocos2dxActivity context) {
        Pay.mContext = context;
    }

    /**
     * The overload with `idLua` reports to Lua; the one without reports to `WebViewCocos`. Both
     * delegate to the matching `aliPay`.
     */
    public static void zhiP(int idLua, String orderInfo) {
        aliPay(orderInfo, idLua);
    }

    public static void zhiP(String orderInfo) {
        aliPay(orderInfo);
    }
    public static void wxP(int idLua, String json) {
        // The id is stored before the UI post, so it is already set when the SDK request goes out.
        wxCocosListener = idLua;
        mContext.runOnUiThread(() -> {
            // Lenient Gson accepts loosely formed JSON. Input that still cannot be parsed throws
            // inside this UI-thread runnable, not back in the caller.
            PayInfoBean payInfoBean = new GsonBuilder().setLenient().create().fromJson(json, PayInfoBean.class);
            wxPay(payInfoBean);
        });
    }

    public static void wxP(String json) {
        mContext.runOnUiThread(() -> {
            PayInfoBean payInfoBean = new GsonBuilder().setLenient().create().fromJson(json, PayInfoBean.class);
            wxPay(payInfoBean);
        });
    }

    /**
     * 支付宝支付
     */
    private static void aliPay(String orderInfo, int id1) {
        // `ALiPayUtils` is built and started on the UI thread; `waiting` sends nothing, so Lua
        // hears back only on success or failure.
        mContext.runOnUiThread(() -> new ALiPayUtils(mContext, new ALiPayUtils.ALiPayResult() {
            @Override
            public void success() {
                toCocos(id1,"1");
            }
            @Override
            public void fail() {
                toCocos(id1,"0");
            }
            @Override
            public void waiting() {
            }
        }).pay(orderInfo));

    }

    /**
     * 支付宝支付
     */
    private static void aliPay(String orderInfo) {
        // Same flow as the Lua overload, but each outcome is sent to the web layer as JSON, for
        // example {"paytype":"aliPay","result":"1"}.
        mContext.runOnUiThread(() -> new ALiPayUtils(mContext, new ALiPayUtils.ALiPayResult() {
            @Override
            public void success() {
                Map<String,String> map = new HashMap<>();
                map.put("paytype","aliPay");
                map.put("result","1");
                Gson gson = new Gson();
                WebViewCocos.getInstance().payCallBack(gson.toJson(map));
            }
            @Override
            public void fail() {
                Map<String,String> map = new HashMap<>();
                map.put("paytype","aliPay");
                map.put("result","0");
                Gson gson = new Gson();
                WebViewCocos.getInstance().payCallBack(gson.toJson(map));
            }
            @Override
            public void waiting() {
            }
        }).pay(orderInfo));
    }

    /**
     * Copies the server-signed order fields into a `PayReq` and sends it. `packageValue` is the
     * fixed string "Sign=WXPay", and the numeric timestamp becomes a string by concatenation.
     */
    private static void wxPay(PayInfoBean payInfoBean) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        msgApi.registerApp("YOUR_WX_APP_ID");
        PayReq request = new PayReq();
        request.appId = payInfoBean.appid;
        request.partnerId = payInfoBean.mch_id;
        request.prepayId = payInfoBean.prepay_id;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = payInfoBean.nonce_str;
        request.timeStamp = payInfoBean.timestamp+"";
        request.sign = payInfoBean.app_sign;
        msgApi.sendReq(request);
    }

    /**
     * Launches a WeChat mini program on the UI thread and records `listener` in the shared
     * `wxCocosListener` slot.
     */
    private static void wxMiniPay(int listener, String userName, String path) {
        wxCocosListener = listener;
        mContext.runOnUiThread(() -> {
            IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
            msgApi.registerApp("YOUR_WX_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            //小程序原始id
            req.userName = userName;
            //拉起的小程序的path，默认首页可直接填空
            req.path = path;
            //拉起小程序的版本（0，为正式版，1为测试版，2为体验版）
            req.miniprogramType = 0;

            //拉起小程序
            msgApi.sendReq(req);
        });

    }

}
