/*
 * Progress view contract for a question screen: it shows a loaded question, toggles loading, shows
 * tip and answer strings, and refreshes.
 */
package com.gardavio.eng100.listentest.pro.question.contract;

import com.gardavio.eng100.base.ui.event.ProgressView;
import com.gardavio.eng100.listentest.bean.QuestionInfo;

public interface QuestionInfoView extends ProgressView {

    void showQuestion(QuestionInfo info);

    void setLoading(boolean loading);

    void showTip(String s);

    void showAnswer(String s);

    void refreshPage();
}
