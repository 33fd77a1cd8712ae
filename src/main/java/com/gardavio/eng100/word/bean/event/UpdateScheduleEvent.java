/*
 * Carries a single int type code; the class neither checks it nor defines valid codes.
 */
package com.gardavio.eng100.word.bean.event;

/**
 * 刷新学习日程的事件（粘性）；type为触发刷新的操作类型
 */
public class UpdateScheduleEvent {
    private int type;

    public UpdateScheduleEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
