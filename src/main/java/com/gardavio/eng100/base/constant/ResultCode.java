/*
 * Enumerates interface response codes; the only constant, SUCCESS, carries the code string "0000".
 */
package com.gardavio.eng100.base.constant;

/**
 * 接口返回码
 */
public enum ResultCode {
    /**
     * 成功
     */
    SUCCESS("0000");

    private final String code;

    ResultCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
