/*
 * MvpView that can show and hide loading and handle a retry.
 */
package com.gardavio.eng100.base.ui.event;

import com.gardavio.eng100.base.mvp.view.MvpView;

public interface ProgressView extends MvpView {
    void showLoading();

    void hideLoading();

    void onRetry();
}
