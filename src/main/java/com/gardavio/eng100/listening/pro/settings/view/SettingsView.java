/*
 * Receives the outcome of account cancellation; progress methods come from LoadingView.
 */
package com.gardavio.eng100.listening.pro.settings.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

public interface SettingsView extends LoadingView {
    void onCancelAccountSuccess(String msg);
    void onCancelAccountFailure(String error);
}
