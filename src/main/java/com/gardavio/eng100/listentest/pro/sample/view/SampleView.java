/*
 * Callbacks for a sample screen: showing the book table and sample, the title, errors and user
 * info. It also covers the ordering steps, from an order being created to pay parameters matching
 * PayReq's fields being ready.
 */
package com.gardavio.eng100.listentest.pro.sample.view;

import com.gardavio.eng100.base.ui.event.ProgressView;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.bean.SampleInfo;

public interface SampleView extends ProgressView {

    void showBookTable(BookInfo.TableBean bookTableInfo);

    void showSample(SampleInfo info);

    void hideSample();

    void showTitle(String testModuleName);

    void showError(String errorMsg);

    void onOrderCreated(int orderType, String orderNo, String productcode);

    void onPayParamsReady(int orderType, String appid, String partnerid, String prepayid, String noncestr, String timestamp, String mSign);

    void loadUserInfo();
}
