/*
 * Gson deserializer for the response envelope that fills BaseInfo: Code and Msg are required,
 * several flags are optional, and Data is sent to one of three setters according to its JSON kind.
 * Null or non-object input returns a default BaseInfo.
 */
package com.gardavio.eng100.base.bean.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.gardavio.eng100.base.bean.BaseInfo;

import java.lang.reflect.Type;

public class BaseInfoDeserializer implements JsonDeserializer<BaseInfo> {
    @Override
    public BaseInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        BaseInfo baseInfo = new BaseInfo();
        if (null == json || !json.isJsonObject())
            return baseInfo;
        JsonObject jsonObject = json.getAsJsonObject();
        // Code and Msg have no presence check: a missing key throws NullPointerException, and a
        // JSON null throws UnsupportedOperationException.
        JsonElement Code = jsonObject.get("Code");
        baseInfo.setCode(Code.getAsString());

        JsonElement Msg = jsonObject.get("Msg");
        baseInfo.setMsg(Msg.getAsString());

        JsonElement Data = jsonObject.get("Data");
        JsonElement ChargeDelay = jsonObject.get("ChargeDelay");
        JsonElement IsPay = jsonObject.get("IsPay");
        JsonElement IsTeacher = jsonObject.get("IsTeacher");

        JsonElement IsAlert = jsonObject.get("IsAlert");
        JsonElement AlertImg = jsonObject.get("AlertImg");
        JsonElement IsAlertAgreeMent = jsonObject.get("IsAlertAgreeMent");
        if (ChargeDelay != null)
            baseInfo.setChargeDelay(ChargeDelay.getAsString());
        if (IsPay != null)
            baseInfo.setIsPay(IsPay.getAsString());
        if (IsTeacher != null)
            baseInfo.setIsTeacher(IsTeacher.getAsString());

        // IsAlert is read as a boolean, so the string "true" also gives true; every other optional
        // field is copied as text.
        if (IsAlert != null)
            baseInfo.setAlert(IsAlert.getAsBoolean());
        if (AlertImg != null)
            baseInfo.setAlertImg(AlertImg.getAsString());
        if (IsAlertAgreeMent != null)
            baseInfo.setIsAlertAgreeMent(IsAlertAgreeMent.getAsString());

        // Data 可能是对象、数组或字符串
        if (null != Data && Data.isJsonObject())
            baseInfo.setData(Data.getAsJsonObject());
        else if (null != Data && Data.isJsonArray())
            baseInfo.setDataArr(Data.getAsJsonArray());
        else if (null != Data && !Data.isJsonNull())
            baseInfo.setDataStr(Data.getAsString());
        else
            baseInfo.setData(null);
        return baseInfo;
    }
}
