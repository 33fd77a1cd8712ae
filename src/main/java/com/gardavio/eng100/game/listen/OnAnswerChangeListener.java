/*
 * Callback interface through which a stage index and the answer text for that stage are reported.
 */
package com.gardavio.eng100.game.listen;

public interface OnAnswerChangeListener {

    void onAnswerChange(int stageIndex, String answer);
}
