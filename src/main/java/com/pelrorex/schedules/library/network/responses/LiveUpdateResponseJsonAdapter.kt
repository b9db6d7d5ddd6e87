/*
 * Moshi adapter for LiveUpdateResponse. The nullable fields each carry a set flag, so an explicit
 * null counts as a value while a missing key does not. serverTime and status go through the
 * non-null String adapter and throw on an explicit null. Only games passes through the data class
 * constructor; the other four properties are assigned onto the result one by one. toJson writes
 * all five keys in options order.
 */
package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.Game
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Reads "games" into the constructor and the inherited "rs", "sr", "dt" and "status" into the
 * mutable properties afterwards; absent keys keep the defaults.
 */
class LiveUpdateResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LiveUpdateResponse>() {
  /**
   * Each position is a branch in fromJson: games=0, rs=1, sr=2, dt=3, status=4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("games", "rs", "sr", "dt", "status")

  /**
   * Each Game is read by whatever Game adapter the Moshi instance provides.
   */
  private val nullableListOfGameAdapter: JsonAdapter<List<Game>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Game::class.java), emptySet(), "games")

  /**
   * The map keys are JSON object names, so they arrive as text and are turned into Int by the Int
   * adapter.
   */
  private val nullableMapOfIntStringAdapter: JsonAdapter<Map<Int, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType,
      String::class.java), emptySet(), "records")

  private val nullableMapOfIntMapOfStringStringAdapter: JsonAdapter<Map<Int,
      Map<String, String>>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType,
      Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)),
          emptySet(), "seriesRecords")

  /**
   * Shared by serverTime and status.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "serverTime")

  override fun fromJson(reader: JsonReader): LiveUpdateResponse {
    var games: List<Game>? = null
    // For games the flag changes nothing in practice, because the constructor default is null too.
    var gamesSet = false
    var records: Map<Int, String>? = null
    var recordsSet = false
    var seriesRecords: Map<Int, Map<String, String>>? = null
    var seriesRecordsSet = false
    var serverTime: String? = null
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> { games = nullableListOfGameAdapter.fromJson(reader); gamesSet = true }
        // records and seriesRecords take their defaults from the base class, so the flags keep
        // those defaults when a key is absent and let an explicit null replace them.
        1 -> { records = nullableMapOfIntStringAdapter.fromJson(reader); recordsSet = true }
        2 -> { seriesRecords = nullableMapOfIntMapOfStringStringAdapter.fromJson(reader); seriesRecordsSet = true }
        // An explicit null for dt or status throws rather than keeping the default.
        3 -> serverTime = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'serverTime' was null at ${reader.path}")
        4 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val defaults = LiveUpdateResponse()
    // copy goes through the constructor, so the base-class properties of result start from their
    // own defaults and are set below.
    val result = defaults.copy(games = if (gamesSet) games else defaults.games)
    result.records = if (recordsSet) records else result.records
    result.seriesRecords = if (seriesRecordsSet) seriesRecords else result.seriesRecords
    // e.g. {"dt":"x"} without status sets serverTime to "x" and leaves status at its default.
    result.serverTime = serverTime ?: result.serverTime
    result.status = status ?: result.status
    return result
  }

  override fun toJson(writer: JsonWriter, value: LiveUpdateResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("games")
    nullableListOfGameAdapter.toJson(writer, value.games)
    writer.name("rs")
    nullableMapOfIntStringAdapter.toJson(writer, value.records)
    writer.name("sr")
    nullableMapOfIntMapOfStringStringAdapter.toJson(writer, value.seriesRecords)
    writer.name("dt")
    stringAdapter.toJson(writer, value.serverTime)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(LiveUpdateResponse)"
}
