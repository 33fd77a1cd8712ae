/*
 * Callback that passes a type code and the clicked `AnswerItem`.
 */
package com.gardavio.eng100.listentest.pro.special;

public interface OnWordClickListener {
    void onWordClick(int type, AnswerItem word);
}
