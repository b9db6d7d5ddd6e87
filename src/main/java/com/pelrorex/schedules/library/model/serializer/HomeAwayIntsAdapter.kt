package com.pelrorex.schedules.library.model.serializer

import com.pelrorex.schedules.library.model.HomeAwayInts
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * {"away": 3, "home": 7}; a side that is missing or null reads as 0.
 */
class HomeAwayIntsAdapter {
    private val options = JsonReader.Options.of("away", "home")

    @FromJson
    fun fromJson(reader: JsonReader): HomeAwayInts? {
        // Adapter methods that take the reader are handed JSON nulls too.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        var away = 0
        var home = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> away = reader.readInt()
                1 -> home = reader.readInt()
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HomeAwayInts(away = away, home = home)
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: HomeAwayInts?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("away").value(value.away.toLong())
        writer.name("home").value(value.home.toLong())
        writer.endObject()
    }
}

private fun JsonReader.readInt(): Int =
    if (peek() == JsonReader.Token.NULL) nextNull<Int>() ?: 0 else nextInt()
