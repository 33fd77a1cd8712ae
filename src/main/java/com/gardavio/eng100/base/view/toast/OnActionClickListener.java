/*
 * Callback with no arguments that is run when an action is clicked.
 */
package com.gardavio.eng100.base.view.toast;

public interface OnActionClickListener {
    void onClick();
}
