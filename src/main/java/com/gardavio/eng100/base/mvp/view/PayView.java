/*
 * View contract for a payment screen: it shows payment info, warnings, errors, and a final result
 * as a code with a message.
 */
package com.gardavio.eng100.base.mvp.view;

import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.ui.event.ProgressView;

/**
 * PayView
 */
public interface PayView extends ProgressView {

   void showPayInfo(PayInfo payInfo);

   void showWarning(String msg);

   void showPayError(String msg);

   void showPayResult(String code,String msg);
}
