package com.gardavio.eng100.listening.pro.homework.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

/**
 * One homework's detail (HomeworkDetailPresenter): the work type, IsPay and the bean parsed for that type.
 */
public interface HomeworkSubmitView extends ProgressView {

    void showSubmitResult(String workType, String isPay, Object info);

    void showSubmitError(String msg);
}
