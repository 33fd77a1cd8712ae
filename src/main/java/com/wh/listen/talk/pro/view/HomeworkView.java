/*
 * Adds to LoadingView the results of fetching an answer record, passed as four strings, and of
 * resetting a homework record, each with a failure message.
 */
package com.wh.listen.talk.pro.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

public interface HomeworkView extends LoadingView {


    void getAnswerInfoSuccess(String studentAnswer, String audioFileDirectory, String studentScore, String useTime);

    void getAnswerInfoFailure(String info);

    void resetHomeworkRecordSuccess(boolean success);

    void resetHomeworkRecordFailure(String info);

}
