/*
 * Reads and writes FootballPlay in its compact key format. fromJson matches each name against an
 * ordered option table, decodes the value with one of three nullable adapters, and sets a
 * per-field flag. It then copies only the flagged values onto a default FootballPlay. toJson emits
 * the same ten keys in a fixed order. The three value adapters are built once from the supplied
 * Moshi and reused on every call.
 */
package com.pelrorex.schedules.library.model.football

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

/** [JsonAdapter] for [FootballPlay]. */
public class FootballPlayJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FootballPlay>() {
    /**
     * The position of each name is the index selectName returns, so the when branches in fromJson
     * must follow this exact order; for example "dw" is index 3 and lands in the down branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "t", "q", "y", "dw", "tg",
        "d", "sp", "st", "s", "tm"
    )

    /**
     * One String adapter serves time, yardLine, description, scoreType and score. The last
     * argument is only the property name Moshi reports in errors.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "time")

    /**
     * javaObjectType asks for the boxed Integer, so a JSON null decodes to null instead of failing
     * as a primitive int would. The same applies to the Boolean adapter below.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "quarter")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "scoringPlay")

    override fun toString(): String = "GeneratedJsonAdapter(FootballPlay)"

    /**
     * If a key appears twice in one object, the later value overwrites the earlier one, because
     * each branch simply reassigns its local.
     */
    override fun fromJson(reader: JsonReader): FootballPlay {
        reader.beginObject()
        var time: String? = null
        var timeSet: Boolean = false
        var quarter: Int? = null
        var quarterSet: Boolean = false
        var yardLine: String? = null
        var yardLineSet: Boolean = false
        var down: Int? = null
        var downSet: Boolean = false
        var yardsToGo: Int? = null
        var yardsToGoSet: Boolean = false
        var description: String? = null
        var descriptionSet: Boolean = false
        var scoringPlay: Boolean? = null
        var scoringPlaySet: Boolean = false
        var scoreType: String? = null
        var scoreTypeSet: Boolean = false
        var score: String? = null
        var scoreSet: Boolean = false
        var teamId: Int? = null
        var teamIdSet: Boolean = false
        // Each pass consumes one name-value pair. A known key sets its flag even when its value is
        // null, which marks the key as present.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    time = nullableStringAdapter.fromJson(reader)
                    timeSet = true
                }
                1 -> {
                    quarter = nullableIntAdapter.fromJson(reader)
                    quarterSet = true
                }
                2 -> {
                    yardLine = nullableStringAdapter.fromJson(reader)
                    yardLineSet = true
                }
                3 -> {
                    down = nullableIntAdapter.fromJson(reader)
                    downSet = true
                }
                4 -> {
                    yardsToGo = nullableIntAdapter.fromJson(reader)
                    yardsToGoSet = true
                }
                5 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    descriptionSet = true
                }
                6 -> {
                    scoringPlay = nullableBooleanAdapter.fromJson(reader)
                    scoringPlaySet = true
                }
                7 -> {
                    scoreType = nullableStringAdapter.fromJson(reader)
                    scoreTypeSet = true
                }
                8 -> {
                    score = nullableStringAdapter.fromJson(reader)
                    scoreSet = true
                }
                9 -> {
                    teamId = nullableIntAdapter.fromJson(reader)
                    teamIdSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both skips are needed to move past the whole pair, so an unrecognised key
                    // never ends up in the result.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The flags separate an explicit null from an absent key. Absent keys keep the constructor
        // default from result. Every default is null today, so both cases give null, but the
        // distinction survives if a default changes.
        val result = FootballPlay()
        return result.copy(
            time = if (timeSet) time else result.time,
            quarter = if (quarterSet) quarter else result.quarter,
            yardLine = if (yardLineSet) yardLine else result.yardLine,
            down = if (downSet) down else result.down,
            yardsToGo = if (yardsToGoSet) yardsToGo else result.yardsToGo,
            description = if (descriptionSet) description else result.description,
            scoringPlay = if (scoringPlaySet) scoringPlay else result.scoringPlay,
            scoreType = if (scoreTypeSet) scoreType else result.scoreType,
            score = if (scoreSet) score else result.score,
            teamId = if (teamIdSet) teamId else result.teamId
        )
    }

    override fun toJson(writer: JsonWriter, value: FootballPlay?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys match the option table fromJson reads, so writing a play and reading it back yields
        // an equal FootballPlay.
        writer.beginObject()
        writer.name("t")
        nullableStringAdapter.toJson(writer, value.time)
        writer.name("q")
        nullableIntAdapter.toJson(writer, value.quarter)
        writer.name("y")
        nullableStringAdapter.toJson(writer, value.yardLine)
        writer.name("dw")
        nullableIntAdapter.toJson(writer, value.down)
        writer.name("tg")
        nullableIntAdapter.toJson(writer, value.yardsToGo)
        writer.name("d")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("sp")
        nullableBooleanAdapter.toJson(writer, value.scoringPlay)
        writer.name("st")
        nullableStringAdapter.toJson(writer, value.scoreType)
        writer.name("s")
        nullableStringAdapter.toJson(writer, value.score)
        writer.name("tm")
        nullableIntAdapter.toJson(writer, value.teamId)
        writer.endObject()
    }
}
