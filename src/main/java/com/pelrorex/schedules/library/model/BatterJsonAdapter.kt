/*
 * Converts Batter to and from JSON objects keyed by the short names n, j, p, l, t, av, ab, hi and
 * hr. fromJson walks the object once, matching each key to its index in options and storing the
 * decoded value with a flag that marks it as present. The result is then copied from a default
 * Batter, so keys absent from the input keep the constructor defaults. toJson writes the same nine
 * keys in the same order, which lets output read back through fromJson.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * JSON adapter for Batter
 */
class BatterJsonAdapter(moshi: Moshi) : JsonAdapter<Batter>() {
    /**
     * Key order fixes the indices 0 to 8 in the when of fromJson, so the keys and the branches
     * must be reordered together.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("n", "j", "p", "l", "t", "av", "ab", "hi", "hr")

    /**
     * One String adapter serves all eight string fields; only teamId needs a different type.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * javaObjectType gives the boxed Integer class, so a JSON null decodes to a null Int instead
     * of failing as a primitive would.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "teamId")

    override fun fromJson(reader: JsonReader): Batter {
        var name: String? = null
        // Each Set flag records that its key was present, even with a null value, which is how the
        // copy below tells present from absent.
        var nameSet = false
        var jersey: String? = null
        var jerseySet = false
        var position: String? = null
        var positionSet = false
        var leaguePlayerId: String? = null
        var leaguePlayerIdSet = false
        var teamId: Int? = null
        var teamIdSet = false
        var battingAvg: String? = null
        var battingAvgSet = false
        var atBats: String? = null
        var atBatsSet = false
        var hits: String? = null
        var hitsSet = false
        var homeRuns: String? = null
        var homeRunsSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a key that is not listed.
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    nameSet = true
                }
                1 -> {
                    jersey = nullableStringAdapter.fromJson(reader)
                    jerseySet = true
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
                    battingAvg = nullableStringAdapter.fromJson(reader)
                    battingAvgSet = true
                }
                6 -> {
                    atBats = nullableStringAdapter.fromJson(reader)
                    atBatsSet = true
                }
                7 -> {
                    hits = nullableStringAdapter.fromJson(reader)
                    hitsSet = true
                }
                8 -> {
                    homeRuns = nullableStringAdapter.fromJson(reader)
                    homeRunsSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName followed by skipValue discards both the unknown key and its whole
                    // value, nested objects included, so the loop stays aligned.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // fields missing from the JSON keep the defaults
        val result = Batter()
        // For {"n":"Ruiz","t":5}, name is "Ruiz" and teamId is 5, while the other seven fields
        // take the null defaults of Batter().
        return result.copy(
            name = if (nameSet) name else result.name,
            number = if (jerseySet) jersey else result.number,
            position = if (positionSet) position else result.position,
            leaguePlayerId = if (leaguePlayerIdSet) leaguePlayerId else result.leaguePlayerId,
            teamId = if (teamIdSet) teamId else result.teamId,
            battingAvg = if (battingAvgSet) battingAvg else result.battingAvg,
            atBats = if (atBatsSet) atBats else result.atBats,
            hits = if (hitsSet) hits else result.hits,
            homeRuns = if (homeRunsSet) homeRuns else result.homeRuns
        )
    }

    override fun toJson(writer: JsonWriter, value: Batter?) {
        if (value == null) {
            // A null Batter is rejected here; callers that need null must go through the nullSafe
            // wrapper.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Null field values are passed to the adapters too, and whether their names appear in the
        // output is left to the writer's null handling.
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
        writer.name("av")
        nullableStringAdapter.toJson(writer, value.battingAvg)
        writer.name("ab")
        nullableStringAdapter.toJson(writer, value.atBats)
        writer.name("hi")
        nullableStringAdapter.toJson(writer, value.hits)
        writer.name("hr")
        nullableStringAdapter.toJson(writer, value.homeRuns)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Batter)"
    }
}
