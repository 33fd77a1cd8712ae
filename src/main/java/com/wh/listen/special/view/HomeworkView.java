/*
 * Callbacks that report whether resetting a homework record failed or succeeded.
 */
package com.wh.listen.special.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

public interface HomeworkView extends LoadingView {
    void resetHomeworkRecordFailure(String msg);

    void resetHomeworkRecordSuccess(boolean isDoAgain);
}
