/*
 * View contract for logout, adding success and error message callbacks to progress display.
 */
package com.gardavio.eng100.listening.pro.settings.contract;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface LogOutView extends ProgressView {
    void showLogOutSuccess(String msg);

    void showLogOutError(String msg);
}
