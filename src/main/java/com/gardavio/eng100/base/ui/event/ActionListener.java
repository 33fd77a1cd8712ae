/*
 * Callback pair for a primary and a secondary action, neither taking arguments.
 */
package com.gardavio.eng100.base.ui.event;

public interface ActionListener {
    void onPrimary();
    void onSecondary();
}
