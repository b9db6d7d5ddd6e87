/*
 * Converts a Drive to and from a JSON object keyed y, n, t, tm, r, p and fi. Reading walks the
 * object once, routes each key through a shared options table, and decodes values with adapters
 * built from the Moshi instance. It records which nullable keys were present and then copies those
 * onto a default Drive(). Writing always emits the seven keys in the same order, delegating plays
 * and field info to their own adapters.
 */
package com.pelrorex.schedules.library.model.football

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DriveJsonAdapter(moshi: Moshi) : JsonAdapter<Drive>() {
  /**
   * The index of each name here is the case number used in fromJson, from y=0 through fi=6.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("y", "n", "t", "tm", "r", "p", "fi")

  /**
   * yardsGained and possessionTeamId both use this one Int? adapter, and time and result likewise
   * share the String? adapter below.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, kotlin.collections.emptySet(), "yardsGained")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, kotlin.collections.emptySet(), "numPlays")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, kotlin.collections.emptySet(), "time")

  private val nullableListOfFootballPlayAdapter: JsonAdapter<kotlin.collections.List<FootballPlay>?> = moshi.adapter(Types.newParameterizedType(kotlin.collections.List::class.java, FootballPlay::class.java), kotlin.collections.emptySet(), "plays")

  private val nullableFootballFieldInfoAdapter: JsonAdapter<FootballFieldInfo?> = moshi.adapter(FootballFieldInfo::class.java, kotlin.collections.emptySet(), "fieldInfo")

  override fun toString(): String = "GeneratedJsonAdapter(Drive)"

  override fun fromJson(reader: JsonReader): Drive {
    var result: Drive? = null
    var yardsGained: Int? = null
    var numPlays: Int? = null
    var time: String? = null
    var possessionTeamId: Int? = null
    var result_: String? = null
    var plays: kotlin.collections.List<FootballPlay>? = null
    var fieldInfo: FootballFieldInfo? = null
    // numPlays has no flag because it cannot be null once read, so a null numPlays alone means the
    // key was absent.
    var yardsGained_isSet = false
    var time_isSet = false
    var possessionTeamId_isSet = false
    var result_isSet = false
    var plays_isSet = false
    var fieldInfo_isSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including a nested object or array, so unknown
          // keys are ignored at any depth.
          reader.skipValue()
        }
        0 -> {
          yardsGained = nullableIntAdapter.fromJson(reader)
          yardsGained_isSet = true
        }
        // An explicit null for "n" throws, while a missing "n" leaves numPlays at the Drive()
        // default of 0.
        1 -> numPlays = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'numPlays' was null at " + reader.path)
        2 -> {
          time = nullableStringAdapter.fromJson(reader)
          time_isSet = true
        }
        3 -> {
          possessionTeamId = nullableIntAdapter.fromJson(reader)
          possessionTeamId_isSet = true
        }
        4 -> {
          result_ = nullableStringAdapter.fromJson(reader)
          result_isSet = true
        }
        5 -> {
          plays = nullableListOfFootballPlayAdapter.fromJson(reader)
          plays_isSet = true
        }
        6 -> {
          fieldInfo = nullableFootballFieldInfoAdapter.fromJson(reader)
          fieldInfo_isSet = true
        }
      }
    }
    reader.endObject()
    // For example, {"n":12,"tm":null,"r":"Punt"} gives numPlays 12, possessionTeamId null and
    // result "Punt", and every other field keeps its null default.
    result = Drive()
    return result.copy(
        yardsGained = if (yardsGained_isSet) yardsGained else result.yardsGained,
        numPlays = numPlays ?: result.numPlays,
        time = if (time_isSet) time else result.time,
        possessionTeamId = if (possessionTeamId_isSet) possessionTeamId else result.possessionTeamId,
        result = if (result_isSet) result_ else result.result,
        plays = if (plays_isSet) plays else result.plays,
        fieldInfo = if (fieldInfo_isSet) fieldInfo else result.fieldInfo
    )
  }

  override fun toJson(writer: JsonWriter, value_: Drive?) {
    if (value_ == null) {
      // A null Drive is rejected here, so callers that may pass null must wrap this adapter with
      // nullSafe().
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("y")
    nullableIntAdapter.toJson(writer, value_.yardsGained)
    writer.name("n")
    intAdapter.toJson(writer, value_.numPlays)
    writer.name("t")
    nullableStringAdapter.toJson(writer, value_.time)
    writer.name("tm")
    nullableIntAdapter.toJson(writer, value_.possessionTeamId)
    writer.name("r")
    nullableStringAdapter.toJson(writer, value_.result)
    writer.name("p")
    nullableListOfFootballPlayAdapter.toJson(writer, value_.plays)
    writer.name("fi")
    nullableFootballFieldInfoAdapter.toJson(writer, value_.fieldInfo)
    writer.endObject()
  }
}
