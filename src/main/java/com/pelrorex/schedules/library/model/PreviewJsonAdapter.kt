/*
 * Converts Preview to and from JSON objects keyed m, a and h. The constructor gets two list
 * adapters from Moshi: one for comparison-row lists, and one player-stat-list adapter shared by
 * the away and home fields. fromJson reads keys in any order and fills only those present. toJson
 * writes all three keys in a fixed order.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PreviewJsonAdapter : JsonAdapter<Preview> {
    /**
     * Names are matched by position: m selects 0, a selects 1, h selects 2, and any other name
     * yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("m", "a", "h")

    private val nullableListOfComparisonRowAdapter: JsonAdapter<List<ComparisonRow>?>

    private val nullableListOfPlayerStatRowAdapter: JsonAdapter<List<PlayerStatRow>?>

    constructor(moshi: Moshi) : super() {
        this.nullableListOfComparisonRowAdapter = moshi.adapter(Types.newParameterizedType(List::class.java, ComparisonRow::class.java), emptySet(), "matchup")

        // This one adapter serves both awayPlayerStats and homePlayerStats, since both have the
        // same element type.
        this.nullableListOfPlayerStatRowAdapter = moshi.adapter(Types.newParameterizedType(List::class.java, PlayerStatRow::class.java), emptySet(), "awayPlayerStats")

    }

    override fun fromJson(reader: JsonReader): Preview {
        reader.beginObject()
        var matchup: List<ComparisonRow>? = null
        var awayPlayerStats: List<PlayerStatRow>? = null
        var homePlayerStats: List<PlayerStatRow>? = null
        var matchupIsSet = false
        var awayPlayerStatsIsSet = false
        var homePlayerStatsIsSet = false
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    matchup = this.nullableListOfComparisonRowAdapter.fromJson(reader)
                    matchupIsSet = true
                }
                1 -> {
                    awayPlayerStats = this.nullableListOfPlayerStatRowAdapter.fromJson(reader)
                    awayPlayerStatsIsSet = true
                }
                2 -> {
                    homePlayerStats = this.nullableListOfPlayerStatRowAdapter.fromJson(reader)
                    homePlayerStatsIsSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys take the constructor defaults, which are null, so {"m":[]} yields an empty
        // matchup with both stat lists null.
        val result = Preview()
        return result.copy(
            matchup = if (matchupIsSet) matchup else result.matchup,
            awayPlayerStats = if (awayPlayerStatsIsSet) awayPlayerStats else result.awayPlayerStats,
            homePlayerStats = if (homePlayerStatsIsSet) homePlayerStats else result.homePlayerStats
        )
    }

    override fun toJson(writer: JsonWriter, value_: Preview?) {
        if (value_ == null) {
            // Writing a null Preview throws, so callers must wrap this adapter with nullSafe to
            // allow null values.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("m")
        // Null lists are passed to the list adapters, not skipped, so every key is written even
        // when its list is null.
        this.nullableListOfComparisonRowAdapter.toJson(writer, value_.matchup)
        writer.name("a")
        this.nullableListOfPlayerStatRowAdapter.toJson(writer, value_.awayPlayerStats)
        writer.name("h")
        this.nullableListOfPlayerStatRowAdapter.toJson(writer, value_.homePlayerStats)
        writer.endObject()
    }

    public override fun toString(): String {
        return "GeneratedJsonAdapter(Preview)"
    }
}
