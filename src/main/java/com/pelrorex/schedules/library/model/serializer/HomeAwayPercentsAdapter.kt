package com.pelrorex.schedules.library.model.serializer

import com.pelrorex.schedules.library.model.HomeAwayPercents
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * {"away": 0.54, "home": 0.46}; a side that is missing or null reads as 0.
 */
class HomeAwayPercentsAdapter {
    private val options = JsonReader.Options.of("away", "home")

    @FromJson
    fun fromJson(reader: JsonReader): HomeAwayPercents? {
        // Adapter methods that take the reader are handed JSON nulls too.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        var away = 0f
        var home = 0f
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> away = reader.readFloat()
                1 -> home = reader.readFloat()
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HomeAwayPercents(away = away, home = home)
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: HomeAwayPercents?) {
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

private fun JsonReader.readFloat(): Float =
    if (peek() == JsonReader.Token.NULL) nextNull<Float>() ?: 0f else nextDouble().toFloat()
