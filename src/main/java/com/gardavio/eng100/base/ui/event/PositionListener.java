/*
 * Reports a move from the previous position to the current one.
 */
package com.gardavio.eng100.base.ui.event;

public interface PositionListener {
    void onPositionChanged(int lastPosition, int currentPosition);
}
