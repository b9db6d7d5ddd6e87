/*
 * Reads and writes StandingsRow as a JSON object whose short keys match the Json names on its
 * properties. fromJson walks the object's names, maps each through one shared Options table to a
 * field index and hands the value to a per-type delegate adapter built once from the Moshi
 * instance. toJson writes every key back in the same fixed order. Keys absent on read leave their
 * field null.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class StandingsRowJsonAdapter(moshi: Moshi) : JsonAdapter<StandingsRow>() {
    /**
     * The order of these names fixes the indexes selectName returns below, 0 for "t" through 5 for
     * "v"; reordering them without the when branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("t", "c", "d", "r", "rt", "v")

    /**
     * One Int? delegate serves all four id and rank fields.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "teamId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "rowType")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "values")

    override fun fromJson(reader: JsonReader): StandingsRow {
        var teamId: Int? = null
        var conferenceId: Int? = null
        var divisionId: Int? = null
        var rank: Int? = null
        var rowType: String? = null
        var values: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the index of a known key or -1 for any other name; a repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> teamId = nullableIntAdapter.fromJson(reader)
                1 -> conferenceId = nullableIntAdapter.fromJson(reader)
                2 -> divisionId = nullableIntAdapter.fromJson(reader)
                3 -> rank = nullableIntAdapter.fromJson(reader)
                4 -> rowType = nullableStringAdapter.fromJson(reader)
                5 -> values = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed: skipName drops the unknown name and skipValue its
                    // whole value, nested or not, so the loop resumes at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Built even for an empty object, in which case every field is null.
        return StandingsRow(
                teamId,
                conferenceId,
                divisionId,
                rank,
                rowType,
                values
        )
    }

    override fun toJson(writer: JsonWriter, value_: StandingsRow?) {
        // This adapter does not accept null itself; writing a null row needs the nullSafe()
        // wrapper.
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys go out in the order t, c, d, r, rt, v, the same names the options table reads.
        writer.beginObject()
        writer.name("t")
        nullableIntAdapter.toJson(writer, value_.teamId)
        writer.name("c")
        nullableIntAdapter.toJson(writer, value_.conferenceId)
        writer.name("d")
        nullableIntAdapter.toJson(writer, value_.divisionId)
        writer.name("r")
        nullableIntAdapter.toJson(writer, value_.rank)
        writer.name("rt")
        nullableStringAdapter.toJson(writer, value_.rowType)
        writer.name("v")
        nullableListOfStringAdapter.toJson(writer, value_.values)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(StandingsRow)"
}
