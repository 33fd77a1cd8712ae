/*
 * Immutable: the flag is fixed in the constructor, true meaning hide.
 */
package com.gardavio.eng100.base.bean.eventbus;

/**
 * 显示或隐藏软键盘的事件
 */
public class ShowHideKeyBordEvent {
    private final boolean hide;

    public ShowHideKeyBordEvent(boolean hide) {
        this.hide = hide;
    }

    public boolean isHide() {
        return hide;
    }
}
