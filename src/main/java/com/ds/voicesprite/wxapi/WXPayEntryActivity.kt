/*
 * Receives WeChat SDK callbacks for payments and mini program launches and passes the outcome to
 * the Cocos game. onCreate, or onNewIntent when the instance is reused, hands the incoming Intent
 * to the IWXAPI, which then calls onResp. onResp turns the error code into a success flag, and
 * sendMsgToCocos reports it to WebViewCocos and to Pay. The screen then closes without an
 * animation.
 */
package com.ds.voicesprite.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.ds.cocos.Pay
import com.ds.cocos.WebViewCocos
import com.ds.voicesprite.R
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.HashMap

class WXPayEntryActivity: AppCompatActivity(), IWXAPIEventHandler {

    private val tag = "WXPayEntryActivity"
    /**
     * This is created in onCreate, and onNewIntent uses it with !!, so it relies on onCreate
     * having run first.
     */
    private var api: IWXAPI? = null

    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_result)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        api!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest callback before it is handled.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        // app发送消息给微信，处理返回消息的回调
        Log.d(tag, "onPayFinish, errCode = " + resp.errCode)

        // 5: WeChat pay result
        if (resp.type == 5) {
            if (resp.errCode == 0) {
                sendMsgToCocos(true)
            } else {
                sendMsgToCocos(false)
            }
        }

        // 19: mini program launch result
        if (resp.type == 19) {
            val extMsg = (resp as WXLaunchMiniProgram.Resp).extMsg
            // Only a failed launch is reported, so errCode 0 sends nothing to Cocos.
            if (resp.errCode != 0) {
                sendMsgToCocos(false)
            }
        }

        // Every response closes the screen, including types other than 5 and 19.
        finish()
        overridePendingTransition(0, 0)
    }

    private fun sendMsgToCocos(isOk: Boolean) {
        val map: MutableMap<String, String> = HashMap()
        map["paytype"] = "awxPay"
        map["result"] = if (isOk) "1" else "0"
        // A successful payment sends JSON such as {"paytype":"awxPay","result":"1"}, and the key
        // order can vary with the HashMap.
        WebViewCocos.payCallBack(Gson().toJson(map))
        // The game's listener, stored by Pay.wxP / wxMiniPay, gets "1" or "0" like an Alipay payment.
        Pay.toCocos(Pay.wxCocosListener, map["result"])
    }
}
