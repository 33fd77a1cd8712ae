package com.gardavio.eng100.base.bean;

/**
 * EventBus message asking the homework list to reload after an answer was submitted.
 */
public class RefreshHomeworkEvent {
    private final int type;

    public RefreshHomeworkEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
