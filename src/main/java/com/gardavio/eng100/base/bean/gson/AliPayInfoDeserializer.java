/*
 * Gson deserializer that builds an AliPayInfo from a JSON object. It reads fourteen keys as
 * strings and copies each into the matching setter. biz_content may arrive as a nested object or
 * as a string, and both forms end up stored as text.
 */
package com.gardavio.eng100.base.bean.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.gardavio.eng100.base.bean.AliPayInfo;

import java.lang.reflect.Type;

public class AliPayInfoDeserializer implements JsonDeserializer<AliPayInfo> {

    @Override
    public AliPayInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        AliPayInfo aliPayInfo = new AliPayInfo();
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object, so
        // arrays and primitives fail here.
        JsonObject jsonObject = json.getAsJsonObject();

        // 1.直接解析成字符类型的
        String appid = jsonObject.get("app_id").getAsString();
        String partner = jsonObject.get("partner").getAsString();
        String out_trade_no = jsonObject.get("out_trade_no").getAsString();
        String subject = jsonObject.get("subject").getAsString();
        String body = jsonObject.get("body").getAsString();
        String total_fee = jsonObject.get("total_fee").getAsString();
        String notify_url = jsonObject.get("notify_url").getAsString();
        String service = jsonObject.get("service").getAsString();
        String timestamp = jsonObject.get("timestamp").getAsString();
        String payment_type = jsonObject.get("payment_type").getAsString();
        // The JSON key is input_charset, without the leading underscore used by the local
        // variable.
        String _input_charset = jsonObject.get("input_charset").getAsString();
        String it_b_pay = jsonObject.get("it_b_pay").getAsString();
        String sign = jsonObject.get("sign").getAsString();
        String signtype = jsonObject.get("signtype").getAsString();

        // 2.解析需要处理的：biz_content 可能是对象，也可能是字符串
        JsonElement biz_content = jsonObject.get("biz_content");
        // The object form is detected here so that it can be turned back into text below, because
        // getAsString on an object would throw.
        JsonObject biz_content_object = biz_content.isJsonObject() ? biz_content.getAsJsonObject() : null;

        aliPayInfo.setApp_id(appid);
        aliPayInfo.setPartner(partner);
        aliPayInfo.setOut_trade_no(out_trade_no);
        aliPayInfo.setSubject(subject);
        aliPayInfo.setBody(body);
        aliPayInfo.setTotal_fee(total_fee);
        aliPayInfo.setNotify_url(notify_url);
        aliPayInfo.setService(service);
        aliPayInfo.setPayment_type(payment_type);
        aliPayInfo.setInput_charset(_input_charset);
        aliPayInfo.setIt_b_pay(it_b_pay);
        aliPayInfo.setTimestamp(timestamp);
        aliPayInfo.setSign(sign);
        aliPayInfo.setSigntype(signtype);
        // An object is written back as compact JSON text, so {"a": 1} becomes the string {"a":1}.
        // A string value is stored unchanged, and a missing or null biz_content fails in the else
        // branch just as the other keys do.
        if (biz_content_object != null)
            aliPayInfo.setBiz_content(biz_content_object.toString());
        else
            aliPayInfo.setBiz_content(jsonObject.get("biz_content").getAsString());

        return aliPayInfo;
    }
}
