/*
 * Builds a ScoreDetail from a score payload through Gson's JsonDeserializer hook. A payload that
 * arrives as a JSON string is URL-decoded and parsed again, while any other element is used as it
 * is. Scalar scores and timings are read with optInt, optString and optDouble, and info is bound
 * through JsonHelper. The shape of "details" decides which of two ScoreDetail builds is returned.
 * A payload that is not an object, or has no object or array under "details", yields null.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.TextFormatUtils
import java.lang.reflect.Type
import com.wh.tlbfb.qv.util.optDouble
import com.wh.tlbfb.qv.util.optInt
import com.wh.tlbfb.qv.util.optString

class ScoreDetailJsonDeserializer : JsonDeserializer<ScoreDetail> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ScoreDetail? {
        // The score may arrive as an encoded JSON string instead of an object
        val parsed = if (json != null && json.isJsonPrimitive) {
            val jsonPrimitive = json.asJsonPrimitive
            // Decoding runs before parsing, so the string must hold percent-encoded JSON text.
            // Malformed text makes JsonParser throw rather than return null.
            val unescaped = TextFormatUtils.decodeUrl(jsonPrimitive.asString)
            JsonParser().parse(unescaped)
        } else {
            json
        }

        // Only an object goes on. A null, an array, or a string that decodes to a non-object falls
        // through to the final null.
        if (parsed != null && parsed.isJsonObject) {
            val jo: JsonObject? = parsed.asJsonObject
            val wavetime = jo?.let { it.optInt("wavetime") }
            val pretime = jo?.let { it.optInt("pretime") }
            val realtime = jo?.let { it.optInt("realtime") }
            val delaytime = jo?.let { it.optInt("delaytime") }
            val systime = jo?.let { it.optInt("systime") }
            val tips = jo?.let { it.optString("tips") }
            val version = jo?.let { it.optString("version") }
            val precision = jo?.let { it.optDouble("precision") }
            val pron = jo?.let { it.optDouble("pron") }
            val rank = jo?.let { it.optDouble("rank") }
            val overall = jo?.let { it.optDouble("overall") }
            val rhythm = jo?.let { it.optDouble("rhythm") }
            val fluency = jo?.let { it.optDouble("fluency") }
            val integrity = jo?.let { it.optDouble("integrity") }
            // Unlike the fields above, res is read with asString directly. A missing key gives
            // null, but an object or array value makes the call throw.
            val res = jo?.get("res")?.asString
            // Info is written back out as text and then parsed by JsonHelper. When "info" is
            // absent, the nullable toString passes the text null.
            val info = JsonHelper.fromJson(jo?.get("info")?.asJsonObject.toString(), Info::class.java)
            val detailsJsonElement = jo?.get("details")

            // An object here fills details and leaves detailsList null, and the array branch below
            // does the reverse. Both builds set oovWords to null.
            if (detailsJsonElement?.isJsonObject == true) {
                val details = JsonHelper.fromJson(detailsJsonElement.asJsonObject.toString(), Details::class.java)
                return ScoreDetail(
                    delaytime = delaytime,
                    details = details,
                    detailsList = null,
                    fluency = fluency,
                    info = info,
                    integrity = integrity,
                    oovWords = null,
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
            // Each array element is bound as a Detail and collected into a mutable list.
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
                    oovWords = null,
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
        // Also reached when "details" is missing or is a primitive, so any scores already read are
        // dropped.
        return null
    }

}
