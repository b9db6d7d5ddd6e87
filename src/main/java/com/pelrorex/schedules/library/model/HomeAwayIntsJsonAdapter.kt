/*
 * Reads and writes HomeAwayInts as a JSON object with "away" and "home" keys. fromJson loops over
 * the object, fills nullable locals from the known keys and skips the rest. It builds the object
 * only after the loop, once both values are present. toJson writes both keys using one shared Int
 * adapter.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class HomeAwayIntsJsonAdapter(moshi: Moshi) :
    JsonAdapter<HomeAwayInts>() {
    private val options = JsonReader.Options.of("away", "home")
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "away")

    override fun fromJson(reader: JsonReader): HomeAwayInts {
        reader.beginObject()
        // The locals are nullable so that null means "not yet seen", which is how a missing key is
        // detected after the loop.
        var away: Int? = null
        var home: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is an error here, separate from the missing-key error
                    // below; a repeated key overwrites the earlier value.
                    away = intAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'away' was null at ${reader.path}"
                    )
                }
                1 -> {
                    home = intAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'home' was null at ${reader.path}"
                    )
                }
            }
        }
        reader.endObject()
        // For example, {"home":3} reaches this point with away still null and throws a "Required
        // property 'away' missing" error.
        return HomeAwayInts(
            away = away ?: throw JsonDataException("Required property 'away' missing at ${reader.path}"),
            home = home ?: throw JsonDataException("Required property 'home' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: HomeAwayInts?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("away")
        intAdapter.toJson(writer, value.away)
        writer.name("home")
        intAdapter.toJson(writer, value.home)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(43) {
            append("GeneratedJsonAdapter(")
            append("HomeAwayInts")
            append(')')
        }
    }
}
