/*
 * Order list screen contract: receives OrderInfo.TableBean rows through DataListView, a payment
 * result with a level and PayInfo, and error text.
 */
package com.gardavio.eng100.listening.pro.mine.view;

import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.listening.bean.OrderInfo;

/**
 * 课程&产品订单
 */
public interface OrderView extends DataListView<OrderInfo.TableBean> {
    void showPayResult(int level, PayInfo payInfo);
    void showError(String msg);
}
