/*
 * Reads and writes NewsResponse with Moshi as an object with "team" and "league" arrays of news
 * items. Both keys share one list adapter. fromJson records whether each key appeared, so an
 * explicit null overrides the default while a missing key keeps it. The result is a copy of a
 * default NewsResponse. toJson writes both keys in the same order.
 */
package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.NewsItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress(
    "unused",
    "RedundantVisibilityModifier",
    "RemoveRedundantQualifierName",
    "UnusedImports",
    "RemoveExplicitTypeArguments",
    "HasPlatformType",
    "UnnecessaryOptionalSuperArguments"
)
class NewsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NewsResponse>() {
    /**
     * Index 0 is "team" and index 1 is "league", matching the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("team", "league")

    /**
     * Used for both keys, since both hold the same element type.
     */
    private val nullableListOfNewsItemAdapter: JsonAdapter<List<NewsItem>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, NewsItem::class.java),
            emptySet(), "team")

    override fun fromJson(reader: JsonReader): NewsResponse {
        var team: List<NewsItem>? = null
        // The flags separate "team": null, which yields null, from a missing "team", which keeps
        // the default.
        var teamSet = false
        var league: List<NewsItem>? = null
        var leagueSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    team = nullableListOfNewsItemAdapter.fromJson(reader)
                    teamSet = true
                }
                1 -> {
                    league = nullableListOfNewsItemAdapter.fromJson(reader)
                    leagueSet = true
                }
                -1 -> {
                    // Unknown names and their values are skipped whole.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val defaults = NewsResponse()
        // Only fields whose key appeared are replaced, e.g. input {"league": []} gives an empty
        // league and the default team.
        return defaults.copy(
            team = if (teamSet) team else defaults.team,
            league = if (leagueSet) league else defaults.league
        )
    }

    /**
     * Both keys are always written, and a null list's output depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: NewsResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("team")
        nullableListOfNewsItemAdapter.toJson(writer, value.team)
        writer.name("league")
        nullableListOfNewsItemAdapter.toJson(writer, value.league)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NewsResponse)"
}
