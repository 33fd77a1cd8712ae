/*
 * Carries one int type as an EventBus payload, set only by the constructor.
 */
package com.wh.listen.special.bean;

/**
 * 答题页关闭后的刷新通知：1 刷新分类页，2 刷新单元列表
 */
public class EventBusRefresh {

    private int type;

    public EventBusRefresh(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
