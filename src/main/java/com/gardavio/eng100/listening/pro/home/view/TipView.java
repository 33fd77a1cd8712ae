package com.gardavio.eng100.listening.pro.home.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

/**
 *  提示 view
 */
public interface TipView extends ProgressView {

    /**
     * 显示提示
     * @param message 提示信息
     */
    void showTip(String message);

    /**
     * 显示错误提示
     * @param message 提示信息
     */
    void showError(String message);
}
