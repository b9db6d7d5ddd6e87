/*
 * Moshi adapter for HomeAwayInts built on the shared readHomeAway and writeHomeAway helpers.
 */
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
    /**
     * A JSON null object reads as null. A side holding something other than an int makes nextInt
     * throw.
     */
    @FromJson
    fun fromJson(reader: JsonReader): HomeAwayInts? = reader.readHomeAway(0, JsonReader::nextInt, ::HomeAwayInts)

    /**
     * Both sides are Numbers, so they are written as JSON numbers.
     */
    @ToJson
    fun toJson(writer: JsonWriter, value: HomeAwayInts?) = writer.writeHomeAway(value?.let { it.away to it.home })
}
