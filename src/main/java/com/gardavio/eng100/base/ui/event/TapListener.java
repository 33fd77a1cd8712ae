/*
 * Single callback for a tap, with no arguments.
 */
package com.gardavio.eng100.base.ui.event;

public interface TapListener {
    void onTap();
}
