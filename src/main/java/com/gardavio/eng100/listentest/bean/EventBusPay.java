package com.gardavio.eng100.listentest.bean;

/**
 * Sticky EventBus message: the result of a payment (its type tells which).
 */
public class EventBusPay {
    private final int type;

    public EventBusPay(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
