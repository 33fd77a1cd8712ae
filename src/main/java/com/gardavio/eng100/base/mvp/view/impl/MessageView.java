/*
 * View contract with a single callback that shows a text message as a toast.
 */
package com.gardavio.eng100.base.mvp.view.impl;

import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * MessageView
 */
public interface MessageView extends MvpView {

    void showToast(String msg);
}
