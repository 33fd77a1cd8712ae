/*
 * Wraps a server reply: a code and message, a payload held in one of three forms, and extra flags.
 * Parsing goes through BaseInfoDeserializer via the class adapter, and nullSafe turns a JSON null
 * into a null BaseInfo.
 */
package com.gardavio.eng100.base.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.gardavio.eng100.base.bean.gson.BaseInfoDeserializer;

/**
 * 支持数据解析
 * JsonObject Data;
 * 或
 * JsonArray DataArr;
 * 或
 * String DataStr;
 */
@JsonAdapter(nullSafe = true, value = BaseInfoDeserializer.class)
public class BaseInfo {
    private String Code;
    private String Msg;
    // data数据
    private JsonObject Data;
    /**
     * Which of Data, DataArr and DataStr gets filled is up to the deserializer; the others stay
     * null.
     */
    private JsonArray DataArr;
    private String DataStr;

    /**
     * IsAlert is the only primitive flag and defaults to false; the other flags, IsTeacher and
     * IsPay included, are strings that callers compare themselves.
     */
    private boolean IsAlert;
    private String AlertImg;
    private String IsTeacher;

    private String ChargeDelay;
    // 是否已缴费
    private String IsPay;

    private String IsAlertAgreeMent;


    public String getIsAlertAgreeMent() {
        return IsAlertAgreeMent;
    }

    public void setIsAlertAgreeMent(String IsAlertAgreeMent) {
        this.IsAlertAgreeMent = IsAlertAgreeMent;
    }

    public JsonArray getDataArr() {
        return DataArr;
    }

    public void setDataArr(JsonArray dataArr) {
        DataArr = dataArr;
    }

    public String getDataStr() {
        return DataStr;
    }

    public void setDataStr(String dataStr) {
        DataStr = dataStr;
    }

    public boolean isAlert() {
        return IsAlert;
    }

    public void setAlert(boolean alert) {
        IsAlert = alert;
    }

    public String getAlertImg() {
        return AlertImg;
    }

    public void setAlertImg(String alertImg) {
        AlertImg = alertImg;
    }

    public String getIsTeacher() {
        return IsTeacher;
    }

    public void setIsTeacher(String isTeacher) {
        IsTeacher = isTeacher;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    /**
     * Returns the object as JSON text, or {} when Data is null, so callers can parse it without a
     * null check; getDataArr and getDataStr return raw values that may be null.
     */
    public String getData() {
        return Data != null ? Data.toString() : "{}";
    }

    /**
     * Takes a JsonObject while getData returns a String, so the two do not form a matching bean
     * property pair.
     */
    public void setData(JsonObject data) {
        Data = data;
    }

    public String getChargeDelay() {
        return ChargeDelay;
    }

    public void setChargeDelay(String chargeDelay) {
        ChargeDelay = chargeDelay;
    }

    public String getIsPay() {
        return IsPay;
    }

    public void setIsPay(String isPay) {
        IsPay = isPay;
    }
}
