package com.gardavio.eng100.listening.pro.home.view;

import com.gardavio.eng100.base.ui.event.ProgressView;
import com.gardavio.eng100.listentest.bean.BookInfo;

/**
 * Screen showing the course found by a scan, or the server's error message.
 */
public interface BookInfoView extends ProgressView {
    /**
     * 显示网络课程信息
     * @param bookInfo 网络课信息
     */
    void showBookInfo(BookInfo.TableBean bookInfo);

    /**
     * 显示错误提示
     * @param message 提示信息
     */
    void showError(String message);
}
