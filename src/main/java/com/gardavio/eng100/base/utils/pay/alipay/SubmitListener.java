/*
 * Callback cleanup entry that just calls AlipayHelper.onPayFinished.
 */
package com.gardavio.eng100.base.utils.pay.alipay;

/**
 * 支付结果回调的清理，交给 AlipayHelper
 */
public class SubmitListener {

    public static void clearCallback() {
        AlipayHelper.onPayFinished();
    }
}
