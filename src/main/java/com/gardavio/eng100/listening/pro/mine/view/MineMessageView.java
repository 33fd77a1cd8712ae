package com.gardavio.eng100.listening.pro.mine.view;

import com.gardavio.eng100.listening.pro.common.view.BannerCallback;

/**
 * 我的最新消息
 */
public interface MineMessageView extends BannerCallback {
    /**
     * 显示通知消息
     */
    public void showNotice(String msg);
}
