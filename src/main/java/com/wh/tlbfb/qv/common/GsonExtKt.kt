/*
 * Null-tolerant getters on a Gson JsonObject that treat a missing key and an explicit JSON null
 * alike, giving a default instead of throwing.
 */
package com.wh.tlbfb.qv.common

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun JsonObject.asMyString(url: String): String? {
    val jsonElement = this[url]
    // A missing or null value yields an empty string rather than null, despite the nullable return
    // type.
    return if (jsonElement != null && !jsonElement.isJsonNull) jsonElement.asString else ""
}

fun JsonObject.asMyInt(url: String): Int? {
    val jsonElement = this[url]
    return if (jsonElement == null || jsonElement.isJsonNull) 0 else jsonElement.asInt
}

fun JsonObject.asMyObject(url: String): JsonObject? {
    val jsonElement = this[url]
    return if (jsonElement != null && !jsonElement.isJsonNull) jsonElement.asJsonObject else null
}

fun JsonObject.asMyArray(url: String): JsonArray? {
    val jsonElement = this[url]
    return if (jsonElement != null && !jsonElement.isJsonNull) jsonElement.asJsonArray else null
}
