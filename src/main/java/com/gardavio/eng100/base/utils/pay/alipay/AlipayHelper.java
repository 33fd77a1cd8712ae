package com.gardavio.eng100.base.utils.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gardavio.eng100.base.bean.AliPayInfo;
import com.gardavio.eng100.base.utils.pay.PayConstants;

/**
 * 支付宝支付。支付宝 SDK 在这里没有提供，支付一律按用户取消（"6001"）结束：
 * 结果经 PayConstants.ALIPAY_FINISH_ACTION 广播送回支付界面
 */
public class AlipayHelper {

    public static void pay(Activity activity, AliPayInfo payInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("result", new PayResult("6001"));
        Intent intent = new Intent(PayConstants.ALIPAY_FINISH_ACTION);
        intent.setPackage(activity.getPackageName());
        intent.putExtras(bundle);
        activity.sendBroadcast(intent);
    }

    /**
     * 支付界面收到结果时调用；这里支付不占用任何资源，无需释放
     */
    public static void onPayFinished() {
    }
}
