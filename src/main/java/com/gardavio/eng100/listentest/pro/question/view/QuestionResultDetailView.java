/*
 * Receives answer and user answer strings, a failure message, or a chart data string.
 */
package com.gardavio.eng100.listentest.pro.question.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

public interface QuestionResultDetailView extends LoadingView {

    void getAnswerInfoSuccess(String answerInfo, String userAnswerInfo);

    void getAnswerInfoFailure(String msg);

    void getChartsData(String chartsData);

}
