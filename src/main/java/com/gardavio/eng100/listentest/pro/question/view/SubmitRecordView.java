/*
 * Reports a submitted record's id and number on success, or a message on failure.
 */
package com.gardavio.eng100.listentest.pro.question.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

public interface SubmitRecordView extends LoadingView {
    void submitSuccess(String recordId, String recordNo);

    void submitFailure(String msg);
}
