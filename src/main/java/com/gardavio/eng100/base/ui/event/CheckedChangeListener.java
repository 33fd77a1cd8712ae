/*
 * Reports a checked-state change of a CompoundButton at a list position.
 */
package com.gardavio.eng100.base.ui.event;

import android.widget.CompoundButton;

public interface CheckedChangeListener {
    void onCheckedChanged(int position, CompoundButton buttonView, boolean isChecked);
}
