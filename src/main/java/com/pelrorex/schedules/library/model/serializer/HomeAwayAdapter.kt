package com.pelrorex.schedules.library.model.serializer

import com.pelrorex.schedules.library.model.HomeAwayValues
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * {"away": "…", "home": "…"}; unlike the generated adapter, a side that is missing or null reads
 * as "".
 */
class HomeAwayAdapter {
    private val options = JsonReader.Options.of("away", "home")

    @FromJson
    fun fromJson(reader: JsonReader): HomeAwayValues? {
        // Adapter methods that take the reader are handed JSON nulls too.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        var away = ""
        var home = ""
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> away = reader.readString() ?: ""
                1 -> home = reader.readString() ?: ""
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HomeAwayValues(away = away, home = home)
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: HomeAwayValues?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("away").value(value.away)
        writer.name("home").value(value.home)
        writer.endObject()
    }
}

/**
 * The value as text (a number is read as its text), or null for a JSON null.
 */
internal fun JsonReader.readString(): String? =
    if (peek() == JsonReader.Token.NULL) nextNull<String>() else nextString()
