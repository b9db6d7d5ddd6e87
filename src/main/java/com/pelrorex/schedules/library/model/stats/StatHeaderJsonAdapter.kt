/*
 * Reads and writes StatHeader as a JSON object keyed s, l, o and ls. fromJson walks the object
 * once, matches each name to its index in options, and records both the value and whether the key
 * appeared. Absent keys then fall back to the StatHeader defaults. toJson writes the same four
 * keys through the adapter matching each field's type.
 */
package com.pelrorex.schedules.library.model.stats

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class StatHeaderJsonAdapter(moshi: Moshi) : JsonAdapter<StatHeader>() {
    /**
     * The indices 0 to 3 of these names drive the when branches in fromJson, so reordering them
     * changes which field each key fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("s", "l", "o",
            "ls")

    /**
     * Shared by shortLabel and longLabel.
     */
    private val nullableStringAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java, emptySet(), "shortLabel")

    /**
     * Uses the boxed Integer type, which suits the nullable order and leaderStat fields; one
     * adapter serves both.
     */
    private val nullableIntAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaObjectType,
            emptySet(), "order")

    override fun fromJson(reader: JsonReader): StatHeader {
        reader.beginObject()
        var shortLabel: String? = null
        var longLabel: String? = null
        var order: Int? = null
        var leaderStat: Int? = null
        // These flags separate a key that was present, even with a null value, from one that never
        // appeared.
        var shortLabel_set = false
        var longLabel_set = false
        var order_set = false
        var leaderStat_set = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    shortLabel = nullableStringAdapter.fromJson(reader)
                    shortLabel_set = true
                }
                1 -> {
                    longLabel = nullableStringAdapter.fromJson(reader)
                    longLabel_set = true
                }
                2 -> {
                    order = nullableIntAdapter.fromJson(reader)
                    order_set = true
                }
                3 -> {
                    leaderStat = nullableIntAdapter.fromJson(reader)
                    leaderStat_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Copying over a default instance keeps constructor defaults for absent keys; for example
        // {"s":"PTS"} yields shortLabel PTS with the other three fields null.
        val result = StatHeader()
        return result.copy(
            shortLabel = if (shortLabel_set) shortLabel else result.shortLabel,
            longLabel = if (longLabel_set) longLabel else result.longLabel,
            order = if (order_set) order else result.order,
            leaderStat = if (leaderStat_set) leaderStat else result.leaderStat)
    }

    /**
     * Writes the keys in the fixed order s, l, o, ls, each through the adapter for that field's
     * type.
     */
    override fun toJson(writer: JsonWriter, value: StatHeader?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("s")
        nullableStringAdapter.toJson(writer, value.shortLabel)
        writer.name("l")
        nullableStringAdapter.toJson(writer, value.longLabel)
        writer.name("o")
        nullableIntAdapter.toJson(writer, value.order)
        writer.name("ls")
        nullableIntAdapter.toJson(writer, value.leaderStat)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "StatHeader" + ")"
    }
}
