/*
 * Event carrying one public int type, 0 unless the sender changes it.
 */
package com.gardavio.eng100.base.bean.eventbus;

public class EventActivateCode {

    public int type = 0;
}
