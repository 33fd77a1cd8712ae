/*
 * Callbacks through which QCodePresenter delivers a QR code's parsed book entry or a failure
 * message.
 */
package com.gardavio.eng100.listening.pro.home.view;

import com.gardavio.eng100.base.ui.event.LoadingView;
import com.gardavio.eng100.listentest.bean.BookInfo;

public interface QRCodeView extends LoadingView {

    /**
     * 加载成功
     */
    void loadQRSuccess(BookInfo.TableBean tableBean);

    /**
     * 加载失败
     */
    void loadQRFailure(String message);
}
