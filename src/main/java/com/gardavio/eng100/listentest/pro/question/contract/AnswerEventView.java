/*
 * Progress view contract that shows either a chosen option or a typed answer with the correct
 * text.
 */
package com.gardavio.eng100.listentest.pro.question.contract;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface AnswerEventView extends ProgressView {
    void showSelectedAnswer(String option);

    void showTextAnswer(String answer, String correctText);
}
