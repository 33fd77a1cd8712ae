/*
 * Event holding a download status int, fixed by the constructor because there is no setter.
 */
package com.gardavio.eng100.base.bean.eventbus;

public class EventActionDownload {


    private int status = 0;

    public EventActionDownload(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
