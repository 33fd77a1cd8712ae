/*
 * Callbacks a screen implements for an item action: progress as a number or with text, dialogs
 * carrying a url, share dialogs, notices and warnings.
 */
package com.gardavio.eng100.listening.pro.mine.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

/**
 * 具体Item操作
 */
public interface ItemActionView extends ProgressView {
    /**
     * 显示进度值
     */
    void showProgress(int msg);
    void showProgressMessage(int msg, String message);
    void showDialog(String title,String message,String url);
    void showShareDialog(String title,String detail,String downLoadUrl,String imgUrl);
    void showNotice(String msg);
    void showWarning(String error);
}
