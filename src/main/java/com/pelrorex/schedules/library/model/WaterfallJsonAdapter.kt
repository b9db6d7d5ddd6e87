/*
 * Converts Waterfall to and from a JSON object with the keys percent and adList. fromJson reads
 * both keys in any order, skips unknown keys, rejects an explicit null for either, and fills an
 * absent key from a default Waterfall; toJson writes both keys.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class WaterfallJsonAdapter(moshi: Moshi) : JsonAdapter<Waterfall>() {

    /**
     * Branch numbers in fromJson are positions in this list.
     */
    private val options = JsonReader.Options.of("percent", "adList")

    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.java, emptySet(), "percent")
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "adList")

    override fun fromJson(reader: JsonReader): Waterfall {

        reader.beginObject()
        var percent: Int? = null
        var adList: List<String>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // A missing percent ends up 0 and a missing adList empty, from the defaults below.
                0 -> { percent = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'percent' was null at ${reader.path}") }
                1 -> { adList = listOfStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'adList' was null at ${reader.path}") }
            }
        }
        reader.endObject()

        // Defaults
        val defaultInstance = Waterfall()

        // Built through the constructor, so the transient ad cache starts empty and is filled on
        // the first read of ads.
        return Waterfall(
            percent = percent ?: defaultInstance.percent,
            adList = adList ?: defaultInstance.adList
        )
    }

    override fun toJson(writer: JsonWriter, value: Waterfall?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("percent"); intAdapter.toJson(writer, value.percent)
        writer.name("adList"); listOfStringAdapter.toJson(writer, value.adList)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Waterfall)"
    }
}
