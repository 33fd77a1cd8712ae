/*
 * Readers for Gson JsonObject fields that look up a key, return a fallback when it is absent or
 * JSON null, and otherwise convert with Gson's asX accessors.
 */
package com.wh.tlbfb.qv.util

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun JsonObject.optString(url: String): String {
    val element = this[url]
    return if (element != null && !element.isJsonNull) element.asString else ""
}

fun JsonObject.optJsonObject(url: String): JsonObject? {
    val element = this[url]
    // A value of the wrong kind also gives null here instead of throwing.
    return if (element != null && !element.isJsonNull && element.isJsonObject) element.asJsonObject else null
}

fun JsonObject.optJsonArray(url: String): JsonArray? {
    val element = this[url]
    return if (element != null && !element.isJsonNull && element.isJsonArray) element.asJsonArray else null
}

fun JsonObject.optInt(url: String): Int? {
    val element = this[url]
    // The type is nullable but a missing field gives 0, so callers cannot tell it from a stored 0.
    return if (element != null && !element.isJsonNull) element.asInt else 0
}


fun JsonObject.optDouble(url: String): Double? {
    val element = this[url]
    return if (element != null && !element.isJsonNull) element.asDouble else 0.0
}

fun JsonObject.optBoolean(url: String): Boolean?{
    val element = this[url]
    return if (element != null && !element.isJsonNull) element.asBoolean else null
}
