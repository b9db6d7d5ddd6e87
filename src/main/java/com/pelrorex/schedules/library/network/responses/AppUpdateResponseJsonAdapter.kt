/*
 * Converts AppUpdateResponse to and from a JSON object whose keys are mostly short codes such as
 * "h", "wf" and "dt", using Moshi. fromJson reads each recognised key into a local variable by its
 * position in the options table. It then lays those values over a default-built AppUpdateResponse:
 * constructor fields go through copy, and four more are assigned on the result afterwards.
 * Non-null fields reject an explicit JSON null, while nullable fields carry a flag so that an
 * explicit null can replace a default. toJson writes the same keys in the same order, so a written
 * object reads back through fromJson.
 */
package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.AdKey
import com.pelrorex.schedules.library.model.AlertInfo
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.League
import com.pelrorex.schedules.library.model.Rank
import com.pelrorex.schedules.library.model.Standings
import com.pelrorex.schedules.library.model.Team
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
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
class AppUpdateResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AppUpdateResponse>() {
  /**
   * The position of each name here is the number selectName returns, and the when in fromJson keys
   * off those numbers, e.g. "wf" is index 7 and lands in waterfalls. Reordering or inserting names
   * means renumbering every branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "h", "p", "s", "t", "leagues", "teams", "games", "wf",
      "rg", "st", "pl", "su", "ak", "al", "rs", "sr", "dt", "status"
  )
  /**
   * One instance serves the "h", "p" and "su" keys.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "showHiddenFeatures")
  /**
   * Shared by "s", "dt" and "status", whose branches all demand a non-null result.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "season")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "defaultTab")
  private val nullableListOfLeagueAdapter: JsonAdapter<List<League>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, League::class.java), emptySet(), "leagues")
  private val nullableListOfTeamAdapter: JsonAdapter<List<Team>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Team::class.java), emptySet(), "teams")
  private val nullableListOfGameAdapter: JsonAdapter<List<Game>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Game::class.java), emptySet(), "games")
  /**
   * JSON object names are strings, so the map adapter parses each name as an Int: {"3": ["a"]}
   * becomes 3 -> ["a"], and a name that is not a number fails the read.
   */
  private val mapOfIntListOfStringAdapter: JsonAdapter<Map<Int, List<String>>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, java.lang.Integer::class.java, Types.newParameterizedType(List::class.java, String::class.java)), emptySet(), "waterfalls")
  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, java.lang.Integer::class.java), emptySet(), "gameIdsToRemove")
  private val nullableListOfStandingsAdapter: JsonAdapter<List<Standings>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Standings::class.java), emptySet(), "standings")
  private val nullableMapOfStringListOfRankAdapter: JsonAdapter<Map<String, List<Rank>>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Types.newParameterizedType(List::class.java, Rank::class.java)), emptySet(), "polls")
  private val nullableMapOfStringAdKeyAdapter: JsonAdapter<Map<String, AdKey>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, AdKey::class.java), emptySet(), "adKeys")
  private val nullableAlertInfoAdapter: JsonAdapter<AlertInfo?> =
      moshi.adapter(AlertInfo::class.java, emptySet(), "alertInfo")
  /**
   * Keys are read as Ints in the same way as in the waterfalls map.
   */
  private val nullableMapOfIntStringAdapter: JsonAdapter<Map<Int, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, java.lang.Integer::class.java, String::class.java), emptySet(), "records")
  private val nullableMapOfIntMapOfStringStringAdapter: JsonAdapter<Map<Int, Map<String, String>>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, java.lang.Integer::class.java, Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)), emptySet(), "seriesRecords")

  /**
   * For a key absent from the input, the default from AppUpdateResponse() is kept. For "t": null,
   * defaultTab becomes null even if its default is not. For "s": null, a JsonDataException names
   * the field and the reader path.
   */
  override fun fromJson(reader: JsonReader): AppUpdateResponse {
    var showHiddenFeatures: Boolean? = null
    var showPlayerPics: Boolean? = null
    var season: String? = null
    var defaultTab: String? = null
    // Each ...Set flag records that the key was seen, because a null local alone cannot tell a
    // missing key from an explicit null.
    var defaultTabSet = false
    var leagues: List<League>? = null
    var leaguesSet = false
    var teams: List<Team>? = null
    var teamsSet = false
    var games: List<Game>? = null
    var gamesSet = false
    var waterfalls: Map<Int, List<String>>? = null
    var gameIdsToRemove: List<Int>? = null
    var gameIdsToRemoveSet = false
    var standings: List<Standings>? = null
    var standingsSet = false
    var polls: Map<String, List<Rank>>? = null
    var pollsSet = false
    var showUpgrade: Boolean? = null
    var adKeys: Map<String, AdKey>? = null
    var adKeysSet = false
    var alertInfo: AlertInfo? = null
    var alertInfoSet = false
    var records: Map<Int, String>? = null
    var recordsSet = false
    var seriesRecords: Map<Int, Map<String, String>>? = null
    var seriesRecordsSet = false
    var serverTime: String? = null
    var status: String? = null
    // Fails if the top-level value is not an object.
    reader.beginObject()
    while (reader.hasNext()) {
      // Yields the index of the matching name in options, or -1 for any other name.
      when (reader.selectName(options)) {
        0 -> showHiddenFeatures = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'showHiddenFeatures' was null at " + reader.path)
        1 -> showPlayerPics = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'showPlayerPics' was null at " + reader.path)
        2 -> season = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'season' was null at " + reader.path)
        // Null is accepted and kept, and the flag marks it as given.
        3 -> { defaultTab = nullableStringAdapter.fromJson(reader); defaultTabSet = true }
        4 -> { leagues = nullableListOfLeagueAdapter.fromJson(reader); leaguesSet = true }
        5 -> { teams = nullableListOfTeamAdapter.fromJson(reader); teamsSet = true }
        6 -> { games = nullableListOfGameAdapter.fromJson(reader); gamesSet = true }
        7 -> waterfalls = mapOfIntListOfStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'waterfalls' was null at " + reader.path)
        8 -> { gameIdsToRemove = nullableListOfIntAdapter.fromJson(reader); gameIdsToRemoveSet = true }
        9 -> { standings = nullableListOfStandingsAdapter.fromJson(reader); standingsSet = true }
        10 -> { polls = nullableMapOfStringListOfRankAdapter.fromJson(reader); pollsSet = true }
        11 -> showUpgrade = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'showUpgrade' was null at " + reader.path)
        12 -> { adKeys = nullableMapOfStringAdKeyAdapter.fromJson(reader); adKeysSet = true }
        13 -> { alertInfo = nullableAlertInfoAdapter.fromJson(reader); alertInfoSet = true }
        14 -> { records = nullableMapOfIntStringAdapter.fromJson(reader); recordsSet = true }
        15 -> { seriesRecords = nullableMapOfIntMapOfStringStringAdapter.fromJson(reader); seriesRecordsSet = true }
        16 -> serverTime = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'serverTime' was null at " + reader.path)
        17 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at " + reader.path)
        -1 -> {
          // Names outside options are consumed along with their whole value, however nested, and
          // are dropped, so extra keys do not break the read.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Requires that the loop consumed every member, leaving the reader just past the closing
    // brace.
    reader.endObject()
    // Default-valued instance so we can supply defaults for absent keys.
    val defaults = AppUpdateResponse()
    // Keys without a flag use ?:, so a missing key and a rejected null cannot be told apart here,
    // and both fall back to the default.
    val result = defaults.copy(
        showHiddenFeatures = showHiddenFeatures ?: defaults.showHiddenFeatures,
        showPlayerPics = showPlayerPics ?: defaults.showPlayerPics,
        season = season ?: defaults.season,
        defaultTab = if (defaultTabSet) defaultTab else defaults.defaultTab,
        leagues = if (leaguesSet) leagues else defaults.leagues,
        teams = if (teamsSet) teams else defaults.teams,
        games = if (gamesSet) games else defaults.games,
        waterfalls = waterfalls ?: defaults.waterfalls,
        gameIdsToRemove = if (gameIdsToRemoveSet) gameIdsToRemove else defaults.gameIdsToRemove,
        standings = if (standingsSet) standings else defaults.standings,
        polls = if (pollsSet) polls else defaults.polls,
        showUpgrade = showUpgrade ?: defaults.showUpgrade,
        adKeys = if (adKeysSet) adKeys else defaults.adKeys,
        alertInfo = if (alertInfoSet) alertInfo else defaults.alertInfo
    )
    // These four properties are assigned on the copied result rather than passed to copy, so they
    // must stay mutable for this path to work.
    result.records = if (recordsSet) records else result.records
    result.seriesRecords = if (seriesRecordsSet) seriesRecords else result.seriesRecords
    // serverTime and status have no flag: a missing key keeps whatever value the result already
    // holds.
    result.serverTime = serverTime ?: result.serverTime
    result.status = status ?: result.status
    return result
  }

  /**
   * Every key is written unconditionally. Whether a null nullable field comes out as a JSON null
   * or is left out depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: AppUpdateResponse?) {
    // A null response is refused here. Callers wanting null support wrap this adapter with
    // nullSafe().
    if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("h"); booleanAdapter.toJson(writer, value.showHiddenFeatures)
    writer.name("p"); booleanAdapter.toJson(writer, value.showPlayerPics)
    writer.name("s"); stringAdapter.toJson(writer, value.season)
    writer.name("t"); nullableStringAdapter.toJson(writer, value.defaultTab)
    writer.name("leagues"); nullableListOfLeagueAdapter.toJson(writer, value.leagues)
    writer.name("teams"); nullableListOfTeamAdapter.toJson(writer, value.teams)
    writer.name("games"); nullableListOfGameAdapter.toJson(writer, value.games)
    // The Int keys of the map are written as JSON names, i.e. strings, mirroring how fromJson
    // parses them.
    writer.name("wf"); mapOfIntListOfStringAdapter.toJson(writer, value.waterfalls)
    writer.name("rg"); nullableListOfIntAdapter.toJson(writer, value.gameIdsToRemove)
    writer.name("st"); nullableListOfStandingsAdapter.toJson(writer, value.standings)
    writer.name("pl"); nullableMapOfStringListOfRankAdapter.toJson(writer, value.polls)
    writer.name("su"); booleanAdapter.toJson(writer, value.showUpgrade)
    writer.name("ak"); nullableMapOfStringAdKeyAdapter.toJson(writer, value.adKeys)
    writer.name("al"); nullableAlertInfoAdapter.toJson(writer, value.alertInfo)
    writer.name("rs"); nullableMapOfIntStringAdapter.toJson(writer, value.records)
    writer.name("sr"); nullableMapOfIntMapOfStringStringAdapter.toJson(writer, value.seriesRecords)
    writer.name("dt"); stringAdapter.toJson(writer, value.serverTime)
    writer.name("status"); stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  /**
   * The label shows up when the adapter is printed, for example in Moshi error messages.
   */
  override fun toString(): String = "GeneratedJsonAdapter(AppUpdateResponse)"
}
