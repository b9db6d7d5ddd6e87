/*
 * Reads and writes the league stats JSON object by hand, mapping keys to StatsData fields through
 * a fixed option table. fromJson keeps each field in a local variable while scanning keys in any
 * order. It then builds a default StatsData, copies in the three constructor fields and assigns
 * the four mutable category and top-stat fields afterwards. toJson writes all seven keys, so
 * output read back by fromJson restores the computed categories and top stats as well.
 */
package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.stats.StatRow
import com.pelrorex.schedules.library.model.stats.TopStat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Parse response when you request league stats
 */
class StatsDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StatsData>() {
  /**
   * The position of each name here is the number selectName returns, so the branches in fromJson
   * depend on this order; only the first three keys are short, the rest are property names.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("dt", "t", "p", "playerCategories", "playerTopStats", "teamCategories", "teamTopStats")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "serverDate")

  private val nullableListOfStatRowAdapter: JsonAdapter<List<StatRow>?> = moshi.adapter(Types.newParameterizedType(List::class.java, StatRow::class.java), emptySet(), "teamStats")

  /**
   * This adapter is non-nullable, so a JSON null for either category list is rejected by the
   * branches that use it.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "playerCategories")

  /**
   * One adapter serves both the player and team top-stat maps.
   */
  private val nullableMapOfStringListOfTopStatAdapter: JsonAdapter<Map<String, List<TopStat>>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Types.newParameterizedType(List::class.java, TopStat::class.java)), emptySet(), "playerTopStats")

  override fun toString(): String = "GeneratedJsonAdapter(StatsData)"

  override fun fromJson(reader: JsonReader): StatsData {
    var serverDate: String? = null
    // Each Set flag records that the key was present, so an explicit null is kept and a missing
    // key leaves the default.
    var serverDateSet = false
    var teamStats: List<StatRow>? = null
    var teamStatsSet = false
    var playerStats: List<StatRow>? = null
    var playerStatsSet = false
    var playerCategories: List<String>? = null
    var playerTopStats: Map<String, List<TopStat>>? = null
    var playerTopStatsSet = false
    var teamCategories: List<String>? = null
    var teamTopStats: Map<String, List<TopStat>>? = null
    var teamTopStatsSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          serverDate = nullableStringAdapter.fromJson(reader)
          serverDateSet = true
        }
        1 -> {
          teamStats = nullableListOfStatRowAdapter.fromJson(reader)
          teamStatsSet = true
        }
        2 -> {
          playerStats = nullableListOfStatRowAdapter.fromJson(reader)
          playerStatsSet = true
        }
        3 -> {
          // A present but null "playerCategories" throws here instead of leaving the empty
          // default.
          playerCategories = listOfStringAdapter.fromJson(reader) ?: throw
              JsonDataException("Non-null value 'playerCategories' was null at ${reader.path}")
        }
        4 -> {
          playerTopStats = nullableMapOfStringListOfTopStatAdapter.fromJson(reader)
          playerTopStatsSet = true
        }
        5 -> {
          teamCategories = listOfStringAdapter.fromJson(reader) ?: throw
              JsonDataException("Non-null value 'teamCategories' was null at ${reader.path}")
        }
        6 -> {
          teamTopStats = nullableMapOfStringListOfTopStatAdapter.fromJson(reader)
          teamTopStatsSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped name and value together, so extra server fields never fail
          // parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Building a default instance first lets every missing key fall back to the constructor
    // defaults.
    val data = StatsData()
    val result = data.copy(
        serverDate = if (serverDateSet) serverDate else data.serverDate,
        teamStats = if (teamStatsSet) teamStats else data.teamStats,
        playerStats = if (playerStatsSet) playerStats else data.playerStats)
    // Categories have no Set flag: a missing key keeps the empty list, e.g. a response with only
    // "dt" yields empty playerCategories.
    result.playerCategories = playerCategories ?: result.playerCategories
    result.playerTopStats = if (playerTopStatsSet) playerTopStats else result.playerTopStats
    result.teamCategories = teamCategories ?: result.teamCategories
    result.teamTopStats = if (teamTopStatsSet) teamTopStats else result.teamTopStats
    return result
  }

  override fun toJson(writer: JsonWriter, value: StatsData?) {
    // A null StatsData cannot be written directly; callers must wrap the adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dt")
    nullableStringAdapter.toJson(writer, value.serverDate)
    writer.name("t")
    nullableListOfStatRowAdapter.toJson(writer, value.teamStats)
    writer.name("p")
    nullableListOfStatRowAdapter.toJson(writer, value.playerStats)
    // The derived fields are written too, so a round trip keeps results computed by postProcess.
    writer.name("playerCategories")
    listOfStringAdapter.toJson(writer, value.playerCategories)
    writer.name("playerTopStats")
    nullableMapOfStringListOfTopStatAdapter.toJson(writer, value.playerTopStats)
    writer.name("teamCategories")
    listOfStringAdapter.toJson(writer, value.teamCategories)
    writer.name("teamTopStats")
    nullableMapOfStringListOfTopStatAdapter.toJson(writer, value.teamTopStats)
    writer.endObject()
  }
}
