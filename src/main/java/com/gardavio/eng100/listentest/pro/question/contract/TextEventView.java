/*
 * Progress view contract that shows a message, a hint, and the correct answer beside the chosen
 * one.
 */
package com.gardavio.eng100.listentest.pro.question.contract;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface TextEventView extends ProgressView {
    void showMessage(String msg);

    void showHint(String hint);

    void showAnswers(String correctAnswer, String chosenAnswer);
}
