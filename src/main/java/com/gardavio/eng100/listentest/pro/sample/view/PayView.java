package com.gardavio.eng100.listentest.pro.sample.view;

import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.ui.event.ProgressView;

/**
 * requestPay reports failures through showWarning, and requestPayWithType reports them through
 * showPayError.
 */
public interface PayView extends ProgressView {

    void showPayInfo(PayInfo payInfo);

    void showWarning(String warning);

    void showPayError(String warning);

    void showPayResult(String errorCode, String errorMsg);

}
