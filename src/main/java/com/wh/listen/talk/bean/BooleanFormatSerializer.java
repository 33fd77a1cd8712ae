/*
 * Gson serializer that writes a String field as a JSON boolean rather than as text.
 */
package com.wh.listen.talk.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanFormatSerializer implements JsonSerializer<String> {

    @Override
    public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
        // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives true while
        // "1" or "yes" give false.
        return context.serialize(Boolean.valueOf(src));
    }
}
