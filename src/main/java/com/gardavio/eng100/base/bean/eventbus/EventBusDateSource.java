/*
 * Mutable carrier filled through setters before posting; every field is optional, the strings
 * default to null and type to 0.
 */
package com.gardavio.eng100.base.bean.eventbus;

/**
 * 修改个人信息后回传的数据：type 为修改项，sourceStr 为新值，param/param1/param2 为附带参数
 */
public class EventBusDateSource {
    /**
     * Sender and receiver agree on each type value; an unset type reads as 0.
     */
    private int type;
    private String sourceStr;
    private String param;
    private String param1;
    private String param2;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSourceStr() {
        return sourceStr;
    }

    public void setSourceStr(String sourceStr) {
        this.sourceStr = sourceStr;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }
}
