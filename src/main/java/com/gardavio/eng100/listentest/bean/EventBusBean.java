/*
 * Event payload pairing an EventBusAction with an int; both fields are public.
 */
package com.gardavio.eng100.listentest.bean;

public class EventBusBean {
    public EventBusAction action;
    public int intAction;
}
