package com.gardavio.eng100.base.bean.eventbus;

/**
 * EventBus message asking the screens below a result to close; type 1 closes a paper's entry page.
 */
public class EventBusBack {
    private final int type;

    public EventBusBack(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
