/*
 * Read-only key and IV pair; with no setters or constructor, only reflection such as
 * deserialization fills them.
 */
package com.gardavio.eng100.base.bean;

/**
 * 加密用的密钥与向量（/CheckCode/GetKeyCode/、/CheckCode/GetCode/ 的 Data）
 */
public class ResultInfo {

    private String Key;
    private String IV;

    public String getKey() {
        return Key;
    }

    public String getIV() {
        return IV;
    }
}
