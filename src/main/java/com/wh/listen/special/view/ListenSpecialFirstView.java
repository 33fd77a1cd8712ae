/*
 * Reports whether resetting an answer record succeeded, with a flag, or failed with a message.
 */
package com.wh.listen.special.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

/**
 * 专项听力刷题记录视图
 */

public interface ListenSpecialFirstView extends LoadingView {
    void resetAnswerRecordFailure(String msg);

    void resetAnswerRecordSuccess(boolean isReset);
}
