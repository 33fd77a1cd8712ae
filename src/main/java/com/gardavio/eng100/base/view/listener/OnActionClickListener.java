/*
 * The default methods form a chain, onActionClick to onPrimary to onConfirm, so overriding any one
 * level catches calls from the levels above it.
 */
package com.gardavio.eng100.base.view.listener;

/**
 * 对话框按钮点击回调。对话框调用 onActionClick；onPrimary、onConfirm 是部分页面实现的同一动作的名称。
 */
public interface OnActionClickListener {
    default void onActionClick() {
        onPrimary();
    }

    default void onPrimary() {
        onConfirm();
    }

    default void onConfirm() {
    }
}
