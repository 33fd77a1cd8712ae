/*
 * Runs an Alipay payment on a new thread and reports its status code to the app by broadcast. pay
 * builds the order string from server fields, waits for the SDK's result, wraps resultStatus in a
 * PayResult and sends it under PayConstants.ALIPAY_FINISH_ACTION.
 */
package com.gardavio.eng100.base.utils.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gardavio.eng100.base.bean.AliPayInfo;
import com.alipay.sdk.app.PayTask;
import com.gardavio.eng100.base.utils.pay.PayConstants;

import java.util.Map;

/**
 * 支付宝支付：在后台线程把订单交给支付宝，结果经 PayConstants.ALIPAY_FINISH_ACTION 广播送回支付界面
 */
public class AlipayHelper {

    public static void pay(final Activity activity, final AliPayInfo payInfo) {
        // payV2 only returns once payment has ended, so it must run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The second argument asks the SDK to show its loading indicator.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo(payInfo), true);
                Bundle bundle = new Bundle();
                // Only resultStatus is passed on; the other entries in the SDK's map are dropped.
                bundle.putParcelable("result", new PayResult(result.get("resultStatus")));
                Intent intent = new Intent(PayConstants.ALIPAY_FINISH_ACTION);
                // The package limit means only receivers in this app get the result.
                intent.setPackage(activity.getPackageName());
                intent.putExtras(bundle);
                activity.sendBroadcast(intent);
            }
        }).start();
    }

    /**
     * 服务器给出的订单参数拼成支付宝的订单串
     */
    private static String orderInfo(AliPayInfo info) {
        // Values are joined exactly as received, with no encoding here, so the sign field must
        // match this string as the server signed it.
        return "app_id=" + info.getApp_id() + "&biz_content=" + info.getBiz_content() + "&sign=" + info.getSign()
                + "&sign_type=" + info.getSigntype() + "&timestamp=" + info.getTimestamp();
    }

    /**
     * 支付界面收到结果时调用；这里支付不占用任何资源，无需释放
     */
    public static void onPayFinished() {
    }
}
