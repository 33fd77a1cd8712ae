/*
 * Gives a value as a string, as ConnectState does with its label.
 */
package com.gardavio.eng100.base.ui.event;

public interface StateValue {
    String getStateValue();
}
