/*
 * Reports whether resetting a homework record succeeded, with a flag, or failed, with a message.
 */
package com.gardavio.eng100.listentest.pro.question.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

public interface HomeworkView extends LoadingView {
    void resetHomeworkRecordSuccess(boolean flag);

    void resetHomeworkRecordFailure(String msg);
}
