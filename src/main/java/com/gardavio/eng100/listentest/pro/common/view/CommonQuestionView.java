/*
 * Declares the calls the presenter makes: a list of types, one question, a submit success message,
 * and separate error outputs for type loading, question loading and submission; loading indicators
 * come from ProgressView.
 */
package com.gardavio.eng100.listentest.pro.common.view;

import com.gardavio.eng100.base.ui.event.ProgressView;
import com.gardavio.eng100.listentest.bean.CommonQuestionInfo;
import com.gardavio.eng100.listentest.bean.CommonQuestionType;

import java.util.List;

public interface CommonQuestionView extends ProgressView {
    void showTypes(List<CommonQuestionType.TableBean> types);

    void showQuestion(CommonQuestionInfo questionInfo);

    void showError(String msg);

    void showQuestionError(String msg);

    void showSubmitError(String msg);

    void showSubmitSuccess(String msg);
}
