/*
 * A callback that receives a selected position as an int index.
 */
package com.gardavio.eng100.listentest.pro.common.view.listener;

public interface IndexListener {
    void onIndexSelected(int index);
}
