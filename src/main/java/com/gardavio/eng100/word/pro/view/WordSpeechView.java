/*
 * Speech callbacks on ProgressView that report either a result message or an error message.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface WordSpeechView extends ProgressView {

    void showSpeechError(String message);

    void showSpeechResult(String message);
}
