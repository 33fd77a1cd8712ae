/*
 * Callbacks for profile saves: generic results carry the caller's type, while activation and
 * class-code results have their own methods.
 */
package com.gardavio.eng100.listening.pro.mine.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

public interface UploadMineInfoView extends LoadingView {

    void uploadSuccess(int type);

    void uploadFailure(int type, String msg);

    void uploadActivationSuccess(String msg);

    void uploadActivationFailure(String msg);

    void uploadClassCodeSuccess(String schoolName, String gradeStr, String classStr);

    void uploadClassCodeSuccess(String schoolName, String gradeStr, String classStr, String msg);
}
