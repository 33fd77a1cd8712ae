package com.gardavio.eng100.listening.pro.common.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface BannerCallback extends ProgressView {
    /**
     * 显示提示文字
     *
     * @param message 提示文字
     */
    void showMessage(String message);

    /**
     * 错误提示
     *
     * @param message 提示文字
     */
    void showError(String message);
}
