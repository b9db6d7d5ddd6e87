/*
 * Reads and writes TopStat as an object with keys row, statIndex and rank, all required and
 * non-null. A key present with a null value fails at once with a JsonDataException naming its
 * path, while a missing key fails only after the whole object is read. Unknown keys are skipped,
 * and a repeated key keeps its last value.
 */
package com.pelrorex.schedules.library.model.stats

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TopStatJsonAdapter(moshi: Moshi) : JsonAdapter<TopStat>() {
    private val options: JsonReader.Options = JsonReader.Options.of("row", "statIndex", "rank")

    private val statRowAdapter: JsonAdapter<StatRow> = moshi.adapter(StatRow::class.java, emptySet(), "row")

    /**
     * Shared by statIndex and rank, both read as plain JSON numbers.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "statIndex")

    override fun fromJson(reader: JsonReader): TopStat {
        reader.beginObject()
        var row: StatRow? = null
        var statIndex: Int? = null
        var rank: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> row = statRowAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'row' was null at ${reader.path}")
                1 -> statIndex = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'statIndex' was null at ${reader.path}")
                2 -> rank = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'rank' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in parameter order, so an object missing both row and rank reports only
        // row.
        return TopStat(
                row = row ?: throw JsonDataException("Required property 'row' missing at ${reader.path}"),
                statIndex = statIndex ?: throw JsonDataException("Required property 'statIndex' missing at ${reader.path}"),
                rank = rank ?: throw JsonDataException("Required property 'rank' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: TopStat?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written with the same names that fromJson reads, so the output can be read back
        // into an equal TopStat.
        writer.beginObject()
        writer.name("row")
        statRowAdapter.toJson(writer, value.row)
        writer.name("statIndex")
        intAdapter.toJson(writer, value.statIndex)
        writer.name("rank")
        intAdapter.toJson(writer, value.rank)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TopStat)"
}
