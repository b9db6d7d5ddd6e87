/*
 * Converts BaseballPlay to and from JSON objects keyed d, de, e, ee, o, sp, s and t. fromJson
 * reads each known key into a local through a shared per-type adapter, records that the key was
 * present, and skips unknown keys. It then copies those values over a default BaseballPlay, so
 * absent keys keep the constructor defaults. toJson writes all eight keys in a fixed order,
 * including null values.
 */
package com.pelrorex.schedules.library.model.baseball

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BaseballPlayJsonAdapter(moshi: Moshi) : JsonAdapter<BaseballPlay>() {
    /**
     * The position of each name is the index selectName returns, so this order must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("d", "de", "e", "ee",
            "o", "sp", "s", "t")

    /**
     * One String adapter serves the four text fields and score; the trailing name is used only in
     * Moshi's error messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "_description")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "outs")

    /**
     * The adapter is for primitive boolean, so an explicit null for sp cannot become a stored
     * value.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isScore")

    override fun fromJson(reader: JsonReader): BaseballPlay? {
        var _description: String? = null
        var _descriptionSpanish: String? = null
        var _header: String? = null
        var _headerSpanish: String? = null
        var outs: Int? = null
        // isScore has no _set flag; null here simply means the key was absent, and the default
        // false is used.
        var isScore: Boolean? = null
        var score: String? = null
        var teamId: Int? = null

        // Each flag tells a key sent as null apart from a key that was missing; only a present key
        // overrides the default in the copy below.
        var _description_set = false
        var _descriptionSpanish_set = false
        var _header_set = false
        var _headerSpanish_set = false
        var outs_set = false
        var score_set = false
        var teamId_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    _description = nullableStringAdapter.fromJson(reader)
                    _description_set = true
                }
                1 -> {
                    _descriptionSpanish = nullableStringAdapter.fromJson(reader)
                    _descriptionSpanish_set = true
                }
                2 -> {
                    _header = nullableStringAdapter.fromJson(reader)
                    _header_set = true
                }
                3 -> {
                    _headerSpanish = nullableStringAdapter.fromJson(reader)
                    _headerSpanish_set = true
                }
                4 -> {
                    outs = nullableIntAdapter.fromJson(reader)
                    outs_set = true
                }
                // A missing sp key is allowed, but a JSON null for it fails with the reader path
                // in the message.
                5 -> isScore = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'isScore' was null at ${reader.path}")
                6 -> {
                    score = nullableStringAdapter.fromJson(reader)
                    score_set = true
                }
                7 -> {
                    teamId = nullableIntAdapter.fromJson(reader)
                    teamId_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be consumed as well, or the next selectName would read it as
                    // a name.
                    reader.skipValue()
                }
            }
        }
        // endObject requires that every member of the object has been read before the result is
        // built.
        reader.endObject()
        // The default instance supplies fallbacks, e.g. {"d":"Single","t":5} gives _description
        // "Single", teamId 5, isScore false and every other field null.
        val result = BaseballPlay()
        return result.copy(
                _description = if (_description_set) _description else result._description,
                _descriptionSpanish = if (_descriptionSpanish_set) _descriptionSpanish else result._descriptionSpanish,
                _header = if (_header_set) _header else result._header,
                _headerSpanish = if (_headerSpanish_set) _headerSpanish else result._headerSpanish,
                outs = if (outs_set) outs else result.outs,
                isScore = isScore ?: result.isScore,
                score = if (score_set) score else result.score,
                teamId = if (teamId_set) teamId else result.teamId
        )
    }

    override fun toJson(writer: JsonWriter, value: BaseballPlay?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every name is written even when its value is null; whether nulls reach the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("d")
        nullableStringAdapter.toJson(writer, value._description)
        writer.name("de")
        nullableStringAdapter.toJson(writer, value._descriptionSpanish)
        writer.name("e")
        nullableStringAdapter.toJson(writer, value._header)
        writer.name("ee")
        nullableStringAdapter.toJson(writer, value._headerSpanish)
        writer.name("o")
        nullableIntAdapter.toJson(writer, value.outs)
        writer.name("sp")
        booleanAdapter.toJson(writer, value.isScore)
        writer.name("s")
        nullableStringAdapter.toJson(writer, value.score)
        writer.name("t")
        nullableIntAdapter.toJson(writer, value.teamId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BaseballPlay)"
}
