package com.gardavio.eng100.base.bean;

/**
 * 刷新作业列表的事件，type 1 为重新加载作业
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
