/*
 * Converts Boxscore to and from a JSON object whose four keys l, g, a and h hold lists. Each list
 * is delegated to a Moshi adapter built for List of its element type, so element decoding happens
 * in the adapters for LinescoreColumn, ComparisonRow and PlayerStatRow. fromJson records which
 * keys were present and copies those values over a default Boxscore. toJson writes all four keys
 * in the same order.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * JSON adapter for Boxscore
 */
class BoxscoreJsonAdapter(moshi: Moshi) : JsonAdapter<Boxscore>() {
    /**
     * The position of each key becomes its branch index in fromJson: l is 0, g is 1, a is 2 and h
     * is 3.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("l", "g", "a", "h")

    // linescore
    private val nullableListOfLinescoreColumnAdapter: JsonAdapter<List<LinescoreColumn>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                LinescoreColumn::class.java
            ), emptySet(), "linescore")

    // game stats
    private val nullableListOfComparisonRowAdapter: JsonAdapter<List<ComparisonRow>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                ComparisonRow::class.java
            ), emptySet(), "gameStats")

    /**
     * The away and home lists share this one adapter because both hold PlayerStatRow elements; the
     * "awayPlayerStats" label also applies when it reads the home list.
     */
    private val nullableListOfPlayerStatRowAdapter: JsonAdapter<List<PlayerStatRow>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                PlayerStatRow::class.java
            ), emptySet(), "awayPlayerStats")

    override fun fromJson(reader: JsonReader): Boxscore {
        var linescore: List<LinescoreColumn>? = null
        // The Set flags let a present key win over the default even when its value is JSON null.
        var linescoreSet = false
        var gameStats: List<ComparisonRow>? = null
        var gameStatsSet = false
        var awayPlayerStats: List<PlayerStatRow>? = null
        var awayPlayerStatsSet = false
        var homePlayerStats: List<PlayerStatRow>? = null
        var homePlayerStatsSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch reads the complete list value at the reader's current position before
            // the loop moves to the next key.
            when (reader.selectName(options)) {
                0 -> {
                    linescore = nullableListOfLinescoreColumnAdapter.fromJson(reader)
                    linescoreSet = true
                }
                1 -> {
                    gameStats = nullableListOfComparisonRowAdapter.fromJson(reader)
                    gameStatsSet = true
                }
                2 -> {
                    awayPlayerStats = nullableListOfPlayerStatRowAdapter.fromJson(reader)
                    awayPlayerStatsSet = true
                }
                3 -> {
                    homePlayerStats = nullableListOfPlayerStatRowAdapter.fromJson(reader)
                    homePlayerStatsSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // An unlisted key and its entire value are skipped, so new server fields do
                    // not break decoding.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // fields missing from the JSON keep the defaults
        val result = Boxscore()
        // Input holding only "a":[...] gives awayPlayerStats from the JSON and the other three
        // lists at their null defaults, so hasPlayerStats is true and hasGameStats is false.
        return result.copy(
            linescore = if (linescoreSet) linescore else result.linescore,
            gameStats = if (gameStatsSet) gameStats else result.gameStats,
            awayPlayerStats = if (awayPlayerStatsSet) awayPlayerStats else result.awayPlayerStats,
            homePlayerStats = if (homePlayerStatsSet) homePlayerStats else result.homePlayerStats
        )
    }

    override fun toJson(writer: JsonWriter, value_: Boxscore?) {
        if (value_ == null) {
            // A null Boxscore cannot be written directly; wrapping the adapter with nullSafe
            // handles that case.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The key order matches options, so a written Boxscore decodes back into the same four
        // fields.
        writer.name("l")
        nullableListOfLinescoreColumnAdapter.toJson(writer, value_.linescore)
        writer.name("g")
        nullableListOfComparisonRowAdapter.toJson(writer, value_.gameStats)
        writer.name("a")
        nullableListOfPlayerStatRowAdapter.toJson(writer, value_.awayPlayerStats)
        writer.name("h")
        nullableListOfPlayerStatRowAdapter.toJson(writer, value_.homePlayerStats)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Boxscore)"
    }
}
