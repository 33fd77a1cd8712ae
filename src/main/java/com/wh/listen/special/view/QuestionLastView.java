/*
 * Reports submission success by question id, loaded result text, and each failure with a message.
 */
package com.wh.listen.special.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

/**
 * 专项听力提交结果回调
 */

public interface QuestionLastView extends LoadingView {

    void submitSuccess(String questionId);

    void submitFailure(String msg);

    void loadDataSuccess(String result);

    void loadDataFailure(String msg);
}
