package com.pelrorex.schedules.library.model.serializer

import com.pelrorex.schedules.library.model.HomeAwayValues
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * {"away": "…", "home": "…"}; unlike the generated adapter, a side that is missing or null reads
 * as "" (a number is read as its text).
 */
class HomeAwayAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): HomeAwayValues? = reader.readHomeAway("", JsonReader::nextString, ::HomeAwayValues)

    @ToJson
    fun toJson(writer: JsonWriter, value: HomeAwayValues?) = writer.writeHomeAway(value?.let { it.away to it.home })
}

/**
 * Index 0 is away and 1 is home, matching the when in readHomeAway.
 */
private val homeAwayNames = JsonReader.Options.of("away", "home")

/**
 * Reads {"away": …, "home": …} with read for each side; a side that is missing or null is empty.
 * Adapter methods that take the reader are handed JSON nulls too: those read as null.
 */
internal fun <T, R> JsonReader.readHomeAway(empty: T, read: JsonReader.() -> T, make: (T, T) -> R): R? {
    // nextNull consumes the null token, so the reader moves past the value.
    if (peek() == JsonReader.Token.NULL) return nextNull()
    var away = empty
    var home = empty
    beginObject()
    while (hasNext()) {
        when (selectName(homeAwayNames)) {
            // nextNull returns null, so ?: puts in the empty value; a plain read() would fail on
            // the null token.
            0 -> away = if (peek() == JsonReader.Token.NULL) nextNull<T>() ?: empty else read()
            1 -> home = if (peek() == JsonReader.Token.NULL) nextNull<T>() ?: empty else read()
            else -> {
                skipName()
                skipValue()
            }
        }
    }
    endObject()
    return make(away, home)
}

/** Writes {"away": …, "home": …}, or null. */
internal fun JsonWriter.writeHomeAway(sides: Pair<Any, Any>?) {
    if (sides == null) {
        nullValue()
        return
    }
    beginObject()
    name("away").side(sides.first)
    name("home").side(sides.second)
    endObject()
}

/**
 * Numbers stay JSON numbers, e.g. 0.54 and not "0.54"; anything else is written as its toString
 * text.
 */
private fun JsonWriter.side(value: Any) = if (value is Number) value(value) else value(value.toString())
