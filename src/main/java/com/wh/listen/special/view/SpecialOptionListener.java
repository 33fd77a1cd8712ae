/*
 * Progress-aware listener told when the answer changes and when recording starts or stops.
 */
package com.wh.listen.special.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface SpecialOptionListener extends ProgressView {

    void onAnswerChanged(String answer);

    void setRecording(boolean isRecording);
}
