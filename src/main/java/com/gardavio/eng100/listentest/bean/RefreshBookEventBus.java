package com.gardavio.eng100.listentest.bean;

/**
 * EventBus message asking the book lists to reload (its type tells which list).
 */
public class RefreshBookEventBus {
    private final int type;

    public RefreshBookEventBus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
