/*
 * Converts Standings to and from a JSON object with the keys t, hr and r. Each property has its
 * own child adapter, obtained from Moshi at construction. fromJson gathers the values into locals
 * and then calls the constructor, so title is the only key that must be present.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class StandingsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Standings>() {
    /**
     * A missing title and a null title fail at different points: {"hr": true} reaches the check
     * after endObject, while {"t": null} fails inside the loop.
     */
    public override fun fromJson(reader: JsonReader): Standings {
        var title: String? = null
        var hasRanks: Boolean? = null
        var rows: List<StandingsRow>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> title = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'title' was null at ${reader.path}")
                // hasRanks and rows accept null, and they stay null when their key is absent.
                1 -> hasRanks = nullableBooleanAdapter.fromJson(reader)
                2 -> rows = nullableListOfStandingsRowAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed because selectName leaves an unmatched name
                    // unconsumed.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Standings(title = title ?: throw
                JsonDataException("Required property 'title' missing at ${reader.path}"),
            hasRanks = hasRanks, rows = rows)
    }

    public override fun toJson(writer: JsonWriter, value_: Standings?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three keys are always written, in the same order as options.
        writer.beginObject()
        writer.name("t")
        stringAdapter.toJson(writer, value_.title)
        writer.name("hr")
        nullableBooleanAdapter.toJson(writer, value_.hasRanks)
        writer.name("r")
        nullableListOfStandingsRowAdapter.toJson(writer, value_.rows)
        writer.endObject()
    }

    public override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("Standings").append(')')
        }

    private val options: JsonReader.Options = JsonReader.Options.of("t","hr","r")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "title")

    /**
     * javaObjectType requests the boxed Boolean, so a JSON null can be represented.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "hasRanks")

    private val nullableListOfStandingsRowAdapter: JsonAdapter<List<StandingsRow>?> =
            moshi.adapter<List<StandingsRow>?>(Types.newParameterizedType(MutableList::class.java,
        StandingsRow::class.java), emptySet(), "rows")
}
