/*
 * View driven by UserInfoPresenter: loading, error text, and whether saving succeeded.
 */
package com.gardavio.eng100.game.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface UserInfoView extends ProgressView {

    public void showError(String message);

    void showSaveResult(boolean saved);
}
