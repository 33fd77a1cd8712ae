/*
 * Callback reporting a selected position together with its AnswerItem.
 */
package com.gardavio.eng100.listentest.pro.special;

public interface OnItemSelectListener {
    public void onItemSelected(int position, AnswerItem replaceSpan);
}
