/*
 * Reads and writes Pitcher JSON by hand with Moshi, using the same short keys declared on the
 * Pitcher fields. fromJson walks one object and dispatches each key by its index in options to a
 * shared String or Int adapter. It also remembers which keys appeared, then builds the result by
 * copying a default Pitcher. toJson writes the same nine keys in a fixed order. The read branches,
 * the write sequence and options must all stay in step with the Pitcher constructor when a field
 * is added.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PitcherJsonAdapter(moshi: Moshi) : JsonAdapter<Pitcher>() {

    /**
     * Order matters: selectName returns the position in this list, and the when branches 0 to 8 in
     * fromJson rely on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "n", "j", "p", "l", "t", "era", "ip", "r", "er"
    )

    /**
     * One adapter serves all eight String fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "name"
    )

    /**
     * Uses the boxed Integer type so a JSON null for "t" decodes to null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, emptySet(), "teamId"
    )

    override fun fromJson(reader: JsonReader): Pitcher {
        var name: String? = null
        var number: String? = null
        var position: String? = null
        var leaguePlayerId: String? = null
        var teamId: Int? = null
        var era: String? = null
        var ip: String? = null
        var record: String? = null
        var er: String? = null

        // Each flag records that its key was present, even with an explicit null, so an absent key
        // keeps the constructor default.
        var nameSet = false
        var numberSet = false
        var positionSet = false
        var leaguePlayerIdSet = false
        var teamIdSet = false
        var eraSet = false
        var ipSet = false
        var recordSet = false
        var erSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may arrive in any order, and a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    nameSet = true
                }
                1 -> {
                    number = nullableStringAdapter.fromJson(reader)
                    numberSet = true
                }
                2 -> {
                    position = nullableStringAdapter.fromJson(reader)
                    positionSet = true
                }
                3 -> {
                    leaguePlayerId = nullableStringAdapter.fromJson(reader)
                    leaguePlayerIdSet = true
                }
                4 -> {
                    teamId = nullableIntAdapter.fromJson(reader)
                    teamIdSet = true
                }
                5 -> {
                    era = nullableStringAdapter.fromJson(reader)
                    eraSet = true
                }
                6 -> {
                    ip = nullableStringAdapter.fromJson(reader)
                    ipSet = true
                }
                7 -> {
                    record = nullableStringAdapter.fromJson(reader)
                    recordSet = true
                }
                8 -> {
                    er = nullableStringAdapter.fromJson(reader)
                    erSet = true
                }
                -1 -> {
                    // Unknown keys are skipped together with their values so the reader stays
                    // aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Absent keys take whatever the constructor default is, which is null for every field
        // here. Building this base and the copy each run Pitcher's initializers, including the
        // team lookup and the styled lines.
        val base = Pitcher()

        return base.copy(
            name = if (nameSet) name else base.name,
            number = if (numberSet) number else base.number,
            position = if (positionSet) position else base.position,
            leaguePlayerId = if (leaguePlayerIdSet) leaguePlayerId else base.leaguePlayerId,
            teamId = if (teamIdSet) teamId else base.teamId,
            era = if (eraSet) era else base.era,
            inningsPitched = if (ipSet) ip else base.inningsPitched,
            record = if (recordSet) record else base.record,
            earnedRuns = if (erSet) er else base.earnedRuns
        )
    }

    override fun toJson(writer: JsonWriter, value: Pitcher?) {
        // A null Pitcher is rejected; callers that need null output must use the nullSafe wrapper.
        value
            ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // All nine keys are written every time, in the same order as options, and null values are
        // passed to the string and int adapters as well.
        writer.name("n")
        nullableStringAdapter.toJson(writer, value.name)

        writer.name("j")
        nullableStringAdapter.toJson(writer, value.number)

        writer.name("p")
        nullableStringAdapter.toJson(writer, value.position)

        writer.name("l")
        nullableStringAdapter.toJson(writer, value.leaguePlayerId)

        writer.name("t")
        nullableIntAdapter.toJson(writer, value.teamId)

        writer.name("era")
        nullableStringAdapter.toJson(writer, value.era)

        writer.name("ip")
        nullableStringAdapter.toJson(writer, value.inningsPitched)

        writer.name("r")
        nullableStringAdapter.toJson(writer, value.record)

        writer.name("er")
        nullableStringAdapter.toJson(writer, value.earnedRuns)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Pitcher)"
}
