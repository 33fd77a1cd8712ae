/*
 * Extends ProgressView with callbacks for a saved recording (its exercise, question and lesson ids
 * plus URL), playback start and stop by URL, and the recording flag.
 */
package com.wh.listen.talk.pro.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface ListenTalkEventView extends ProgressView {

    void onRecordSaved(String exerciseId,String questionId,String lessonId,String url);
    void onPlayStart(String url);
    void onPlayStop(String url);
    void setRecording(boolean recording);
}
