/*
 * Stand-in for the WeChat app (a billing service, absent here) behind the WeChat OpenSDK's IWXAPI.
 * sendReq() takes a pay or mini-program request as WeChat would and answers it unpaid (errCode -2,
 * the payer cancelled) unless test-only code sets another errCode: the response goes back the way
 * WeChat sends it, through the SDK's own channel (MMessageActV2) from package com.tencent.mm to this
 * app's WXPayEntryActivity, which then runs.
 */
package payments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10")
public class ShadowWXApi {
    public static final int UNPAID = BaseResp.ErrCode.ERR_USER_CANCEL;
    /** The errCode every answer carries. */
    public static volatile int errCode = UNPAID;
    /** Each request WeChat was sent. */
    public static final List<BaseReq> requests = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected boolean sendReq(BaseReq req) {
        requests.add(req);
        BaseResp resp;
        if (req instanceof PayReq) {
            PayResp payResp = new PayResp();
            payResp.prepayId = ((PayReq) req).prepayId;
            payResp.extData = ((PayReq) req).extData;
            resp = payResp;
        } else if (req instanceof WXLaunchMiniProgram.Req) {
            resp = new WXLaunchMiniProgram.Resp();
        } else {
            return false;
        }
        resp.errCode = errCode;
        resp.transaction = req.transaction;
        answer(resp);
        return true;
    }

    private static void answer(BaseResp resp) {
        Context app = RuntimeEnvironment.getApplication();
        Intent[] sent = new Intent[1];
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return MMessageActV2.MM_ENTRY_PACKAGE_NAME;
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.launchMode = 1; // started directly (mode 2 would go through a PendingIntent)
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // How the SDK tells an intent from WeChat.
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(wechat, args);
        if (sent[0] == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Class<? extends Activity> entry = Class.forName(sent[0].getComponent().getClassName()).asSubclass(Activity.class);
                Robolectric.buildActivity(entry, sent[0]).setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Resetter
    public static void reset() {
        errCode = UNPAID;
        requests.clear();
    }
}
