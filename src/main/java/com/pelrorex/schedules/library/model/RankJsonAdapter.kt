/*
 * Converts Rank to and from JSON objects keyed t and r. A single Int adapter from Moshi reads and
 * writes both fields. fromJson rejects a JSON null value as soon as it is read. It rejects a
 * missing key only after the whole object is consumed, so both fields are required.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RankJsonAdapter : JsonAdapter<Rank> {
    private val options: JsonReader.Options = JsonReader.Options.of("t", "r")

    private val intAdapter: JsonAdapter<Int?>

    constructor(moshi: Moshi) : super() {

        // Shared by teamId and rank; its value type is nullable so that a JSON null can be caught
        // before assignment.
        this.intAdapter = moshi.adapter(Int::class.java, emptySet(), "teamId")
    }

    override fun fromJson(reader: JsonReader): Rank {
        reader.beginObject()
        var teamId: Int? = null
        var rank: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    val _fromJson = this.intAdapter.fromJson(reader)
                    if (_fromJson == null) {
                        throw JsonDataException("Non-null value 'teamId' was null at " + reader.path)
                    }
                    teamId = _fromJson
                }
                1 -> {
                    val _fromJson2 = this.intAdapter.fromJson(reader)
                    if (_fromJson2 == null) {
                        throw JsonDataException("Non-null value 'rank' was null at " + reader.path)
                    }
                    rank = _fromJson2
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key seen twice keeps its last value; a key never seen leaves its local null and fails
        // here.
        if (teamId == null) {
            throw JsonDataException("Required property 'teamId' missing at " + reader.path)
        }
        if (rank == null) {
            throw JsonDataException("Required property 'rank' missing at " + reader.path)
        }
        return Rank(teamId, rank)
    }

    override fun toJson(writer: JsonWriter, value_: Rank?) {
        if (value_ == null) {
            // A null Rank throws here; wrap the adapter with nullSafe to write nullable values.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("t")
        this.intAdapter.toJson(writer, value_.teamId)
        writer.name("r")
        this.intAdapter.toJson(writer, value_.rank)
        writer.endObject()
    }

    public override fun toString(): String {
        return "GeneratedJsonAdapter(Rank)"
    }
}
