/*
 * Receives the result of a homework info load: a paper code, a file version and a task object, or
 * a failure message.
 */
package com.gardavio.eng100.listening.pro.homework.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

public interface HomeworkDownloadView extends LoadingView {

    void loadHomeworkInfoSuccess(String PaperCode, String FileVesion, Object task);

    void loadHomeworkInfoFailure(String msg);
}
