/*
 * Runs an Alipay payment: pay() calls the SDK's blocking PayTask.pay on a new thread, posts the
 * raw result string to a Handler, and the Handler parses it with PayResult and reports success,
 * waiting or fail to the ALiPayResult callback given at construction. The Handler is created
 * without a Looper argument, so it binds to the looper of the thread that constructs this object,
 * which must have one for the callbacks to run. getSDKVersion shows the SDK version in a toast.
 */
package com.ds.utils.aliutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ALiPayUtils {
    private static final int SDK_PAY_FLAG = 1;
    private Activity activity;
    private ALiPayResult aliPayResult;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Status "9000" maps to success, "8000" to waiting, and every other status,
                    // including null, to fail.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        aliPayResult.success();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        aliPayResult.waiting();

                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        aliPayResult.fail();
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    public ALiPayUtils(Activity activity, ALiPayResult aliPayResult) {
        this.activity = activity;
        this.aliPayResult = aliPayResult;
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void pay(final String payInfo) {
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payInfo, true);

                // The raw result travels as msg.obj under SDK_PAY_FLAG, the only what value
                // handleMessage acts on; any other value is ignored.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

// 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * get the sdk version. 获取SDK版本号
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(activity);
        String version = payTask.getVersion();
        Toast.makeText(activity, version, Toast.LENGTH_SHORT).show();
    }

    public interface ALiPayResult {
        public void success();

        public void fail();

        public void waiting();

    }

    /**
     * get the out_trade_no for an order. 生成商户订单号，该值在商户端应保持唯一（可自定义格式规范）
     */
    private String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        // Keeps the first 15 characters: the 10-digit month-to-second stamp, then the first five
        // characters of the random int, which may begin with a minus sign.
        key = key.substring(0, 15);
        return key;
    }

}
