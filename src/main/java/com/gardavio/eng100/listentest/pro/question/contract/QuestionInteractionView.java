/*
 * Progress view contract that shows a title, a message, two answer strings and a completed flag.
 */
package com.gardavio.eng100.listentest.pro.question.contract;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface QuestionInteractionView extends ProgressView {
    void showTitle(String title);

    void showMessage(String msg);

    void showAnswers(String answer, String answers);

    void setCompleted(boolean completed);
}
