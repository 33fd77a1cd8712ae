package com.gardavio.eng100.base.utils;

import java.util.Map;

/**
 * Json 转换，交给 JsonHelper
 */
public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return JsonHelper.fromJson2(json, classOfT);
    }

    public static String toJson(Object src) {
        return JsonHelper.toJson2(src);
    }

    public static String toJson2(Object src) {
        return JsonHelper.toJson2(src);
    }

    public static Map<String, String> toMap(String json) {
        return JsonHelper.jsonToMap(json);
    }
}
