/*
 * Carries a single integer event type, fixed at construction but kept in a public, writable field.
 */
package com.wh.listen.talk.bean;

public class RefreshEvent {
    public int eventType;

    public RefreshEvent(int eventType) {
        this.eventType = eventType;
    }
}
