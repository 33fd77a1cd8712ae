/*
 * Alipay entry for another module; unlike the Builder, the helper holds the activity and order
 * info itself and passes both to AlipayHelper.pay.
 */
package com.gardavio.eng100.base.utils.pay.alipay.helper;

import android.app.Activity;

import com.gardavio.eng100.base.bean.AliPayInfo;
import com.gardavio.eng100.base.utils.pay.alipay.AlipayHelper;

/**
 * 支付宝支付入口（单词模块），交给 AlipayHelper
 */
public class AliPayHelper {
    private final Activity activity;
    /**
     * Must be set before pay(), since the payment thread reads its fields.
     */
    private AliPayInfo payInfo;

    public AliPayHelper(Activity activity) {
        this.activity = activity;
    }

    public AliPayHelper setPayInfo(AliPayInfo payInfo) {
        this.payInfo = payInfo;
        return this;
    }

    public void pay() {
        // Returns at once; the outcome is broadcast under PayConstants.ALIPAY_FINISH_ACTION.
        AlipayHelper.pay(activity, payInfo);
    }
}
