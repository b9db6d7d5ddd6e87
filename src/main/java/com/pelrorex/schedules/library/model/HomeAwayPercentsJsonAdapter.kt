/*
 * Reads and writes HomeAwayPercents as a JSON object with "away" and "home" keys. fromJson reads
 * the object once, keeps the known keys and skips the rest. It builds the object only when both
 * values are present, and it throws on an explicit null or a missing key. toJson writes both
 * values back in a fixed order.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class HomeAwayPercentsJsonAdapter(moshi: Moshi) :
    JsonAdapter<HomeAwayPercents>() {
    private val options = JsonReader.Options.of("away", "home")
    /**
     * This single Float adapter reads and writes both keys.
     */
    private val floatAdapter = moshi.adapter<Float>(Float::class.java, emptySet(), "away")

    override fun fromJson(reader: JsonReader): HomeAwayPercents {
        reader.beginObject()
        // The locals are nullable so that a key which never appeared is still null when the loop
        // ends.
        var away: Float? = null
        var home: Float? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A literal null is rejected here, while an absent key is reported later with
                    // a "Required property" error.
                    away = floatAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'away' was null at ${reader.path}"
                    )
                }
                1 -> {
                    home = floatAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'home' was null at ${reader.path}"
                    )
                }
            }
        }
        reader.endObject()
        // For example, {"away":0.25,"home":0.75} gives away 0.25 and home 0.75; nothing checks
        // that the values lie in a range or add up to 1.
        return HomeAwayPercents(
            away = away ?: throw JsonDataException("Required property 'away' missing at ${reader.path}"),
            home = home ?: throw JsonDataException("Required property 'home' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: HomeAwayPercents?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("away")
        // Moshi's JsonWriter rejects NaN or infinite numbers unless it is lenient, so such a value
        // makes this write fail.
        floatAdapter.toJson(writer, value.away)
        writer.name("home")
        floatAdapter.toJson(writer, value.home)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(48) {
            append("GeneratedJsonAdapter(")
            append("HomeAwayPercents")
            append(')')
        }
    }
}
