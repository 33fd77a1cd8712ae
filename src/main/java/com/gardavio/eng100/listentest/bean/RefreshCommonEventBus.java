package com.gardavio.eng100.listentest.bean;

/**
 * Sticky EventBus message asking a screen to reload; type 1 is the only kind sent.
 */
public class RefreshCommonEventBus {
    private final int type;

    public RefreshCommonEventBus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
