/*
 * Adds two input-state error callbacks, for login and for verification, to the progress callbacks
 * of ProgressView.
 */
package com.gardavio.eng100.base.ui.login.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface StateView extends ProgressView {
      /**
     * 登录时状态错误
     *
     * @param type
     */
    void onLoginStateError(UserState type);

    /**
     * 验证时状态错误
     *
     * @param type
     */
    void onVerifyStateError(UserState type);

}
