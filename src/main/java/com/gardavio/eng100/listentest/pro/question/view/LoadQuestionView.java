/*
 * Callbacks for loading a question set, loading cached data and removing saved answers; loading
 * and removal failures carry a message.
 */
package com.gardavio.eng100.listentest.pro.question.view;

import com.gardavio.eng100.base.ui.event.LoadingView;
import com.gardavio.eng100.listentest.bean.QuestionInfo;

public interface LoadQuestionView extends LoadingView {
    void loadQuestionSuccess(QuestionInfo questionInfo);

    void loadQuestionFailure(String msg);

    void loadCacheSuccess();

    void removeAnswerFinish(boolean flag);

    void removeAnswerFailure(String msg);
}
