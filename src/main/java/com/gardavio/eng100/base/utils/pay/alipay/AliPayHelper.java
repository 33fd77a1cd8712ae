/*
 * Builder-style entry for Alipay payment that stores an activity and order info, then passes both
 * to AlipayHelper.pay.
 */
package com.gardavio.eng100.base.utils.pay.alipay;

import android.app.Activity;

import com.gardavio.eng100.base.bean.AliPayInfo;

/**
 * 支付宝支付入口，交给 AlipayHelper
 */
public class AliPayHelper {

    public static class Builder {
        private final Activity activity;
        /**
         * Must be set before pay(): AlipayHelper reads its fields on the payment thread.
         */
        private AliPayInfo payInfo;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPayInfo(AliPayInfo payInfo) {
            this.payInfo = payInfo;
            return this;
        }

        public void pay() {
            // Returns at once; the result arrives later by broadcast.
            AlipayHelper.pay(activity, payInfo);
        }
    }
}
