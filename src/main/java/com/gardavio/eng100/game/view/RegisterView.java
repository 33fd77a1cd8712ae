/*
 * View driven by RegisterPresenter: loading, error text, and the registration outcome.
 */
package com.gardavio.eng100.game.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface RegisterView extends ProgressView {

    public void showError(String message);

    void showRegisterResult(boolean isRegistered);
}
