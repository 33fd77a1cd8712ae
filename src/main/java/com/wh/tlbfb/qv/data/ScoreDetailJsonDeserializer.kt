package com.wh.tlbfb.qv.data

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.tlbfb.question.util.JsonFieldReader
import java.lang.reflect.Type

/**
 * Builds a ScoreDetail from a JSON object or from a URL-encoded string holding one. Returns null
 * unless "details" is an object or an array.
 */
class ScoreDetailJsonDeserializer : JsonDeserializer<ScoreDetail> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ScoreDetail? {
        // The score may arrive as an encoded JSON string instead of an object
        val parsed = if (json != null && json.isJsonPrimitive) {
            val jsonPrimitive = json.asJsonPrimitive
            // The string is URL-decoded before parsing, so a percent-encoded payload becomes plain
            // JSON text.
            val unescaped = TextFormatUtils.decodeUrl(jsonPrimitive.asString)
            JsonParser().parse(unescaped)
        } else {
            json
        }

        // Arrays, JSON null, and strings that don't decode to an object all end with null.
        if (parsed != null && parsed.isJsonObject) {
            // This is non-null here because parsed was just checked to be an object, so every
            // ?.let below runs.
            val jo: JsonObject? = parsed.asJsonObject
            val wavetime = jo?.let { JsonFieldReader.getInt(it, "wavetime") }
            val pretime = jo?.let { JsonFieldReader.getInt(it, "pretime") }
            val realtime = jo?.let { JsonFieldReader.getInt(it, "realtime") }
            val delaytime = jo?.let { JsonFieldReader.getInt(it, "delaytime") }
            val systime = jo?.let { JsonFieldReader.getInt(it, "systime") }
            val tips = jo?.let { JsonFieldReader.getString(it, "tips") }
            val version = jo?.let { JsonFieldReader.getString(it, "version") }
            val precision = jo?.let { JsonFieldReader.getDouble(it, "precision") }
            val pron = jo?.let { JsonFieldReader.getDouble(it, "pron") }
            val rank = jo?.let { JsonFieldReader.getDouble(it, "rank") }
            val overall = jo?.let { JsonFieldReader.getDouble(it, "overall") }
            val rhythm = jo?.let { JsonFieldReader.getDouble(it, "rhythm") }
            val fluency = jo?.let { JsonFieldReader.getDouble(it, "fluency") }
            val integrity = jo?.let { JsonFieldReader.getDouble(it, "integrity") }
            // Throws if "res" is present but is an object, an array or JSON null.
            val res = jo?.get("res")?.asString
            // asJsonObject throws if "info" is not an object. If "info" is absent, toString on
            // null yields the text "null", and that text is what gets parsed.
            val info = JsonHelper.fromJson2(jo?.get("info")?.asJsonObject.toString(), Info::class.java)
            val detailsJsonElement = jo?.get("details")

            // A single details object fills details and leaves detailsList null.
            if (detailsJsonElement?.isJsonObject == true) {
                val details = JsonHelper.fromJson2(detailsJsonElement.asJsonObject.toString(), Details::class.java)
                return ScoreDetail(
                    delaytime = delaytime,
                    details = details,
                    detailsList = null,
                    fluency = 0.0,
                    info = info,
                    integrity = integrity,
                    mispronounced = null,
                    overall = overall,
                    precision = precision,
                    pretime = pretime,
                    pron = pron,
                    rank = rank,
                    realtime = realtime,
                    res = res,
                    rhythm = rhythm,
                    systime = systime,
                    tips = tips,
                    version = version,
                    wavetime = wavetime
                )
            }
            // An array fills detailsList and leaves details null, so at most one of the two is
            // set.
            if (detailsJsonElement?.isJsonArray == true) {
                val detailsList = JsonHelper
                    .fromJsonArray(
                        detailsJsonElement.asJsonArray,
                        Detail::class.java
                    ).toMutableList()
                return ScoreDetail(
                    delaytime = delaytime,
                    details = null,
                    detailsList = detailsList,
                    fluency = fluency,
                    info = info,
                    integrity = integrity,
                    mispronounced = null,
                    overall = overall,
                    precision = precision,
                    pretime = pretime,
                    pron = pron,
                    rank = rank,
                    realtime = realtime,
                    res = res,
                    rhythm = rhythm,
                    systime = systime,
                    tips = tips,
                    version = version,
                    wavetime = wavetime
                )
            }
        }
        // Reached when "details" is missing or is neither an object nor an array, even if the
        // score fields were read.
        return null
    }

}
