/*
 * Defines two callbacks through which an action reports confirm or cancel.
 */
package com.gardavio.eng100.base.ui.event;

/**
 * 确认/取消操作的回调
 */
public interface OnActionEventListener {
    void onEventConfirm();
    void onEventCancel();
}
