/*
 * Pairs an int type code with a result string, both held in public mutable fields.
 */
package com.gardavio.eng100.zxing.bean;

/**
 * 扫码结果事件：type 1 为扫到的文字 result，type 2 为扫码失败
 */
public class CaptureEvent {
    public int type;
    public String result;

    public CaptureEvent(int type, String result) {
        this.type = type;
        this.result = result;
    }
}
