/*
 * Moshi adapter for HomeAwayPercents built on the shared home and away helpers.
 */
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
    /**
     * Each side is read as a double and narrowed to Float; e.g. 0.54 becomes 0.54f.
     */
    @FromJson
    fun fromJson(reader: JsonReader): HomeAwayPercents? =
        reader.readHomeAway(0f, { nextDouble().toFloat() }, ::HomeAwayPercents)

    /**
     * Float sides are Numbers, so they go out as JSON numbers; a null value writes null.
     */
    @ToJson
    fun toJson(writer: JsonWriter, value: HomeAwayPercents?) = writer.writeHomeAway(value?.let { it.away to it.home })
}
