/*
 * Converts between JSON and objects or string maps. Every method forwards unchanged to JsonHelper,
 * which does the parsing.
 */
package com.gardavio.eng100.base.utils;

import java.util.Map;

/**
 * Json 转换，交给 JsonHelper
 */
public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return JsonHelper.fromJson(json, classOfT);
    }

    public static String toJson(Object src) {
        return JsonHelper.toJson(src);
    }

    public static Map<String, String> toMap(String json) {
        return JsonHelper.jsonToMap(json);
    }
}
