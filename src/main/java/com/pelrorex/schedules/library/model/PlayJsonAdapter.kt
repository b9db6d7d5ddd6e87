/*
 * Converts a Play to and from a JSON object whose short keys tm, t, d, e, f, p and s stand for
 * teamId, time, description, event, flag, period and score. fromJson reads each key into a local
 * and marks it as seen, then builds the result from a default Play. toJson writes all seven keys
 * in a fixed order. Both directions go through two shared adapters, one for nullable Int and one
 * for nullable String.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PlayJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Play>() {
  /**
   * selectName returns a key's index in this list, so this order must match the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tm", "t", "d", "e", "f",
      "p", "s")

  /**
   * The trailing name is only a label: this one adapter serves both teamId and period.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "teamId")

  /**
   * Shared by the time, description, event, flag and score keys.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "time")

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Play").append(')') }

  override fun fromJson(reader: JsonReader): Play {
    var teamId: Int? = null
    var time: String? = null
    var description: String? = null
    var event: String? = null
    var flag: String? = null
    var period: Int? = null
    var score: String? = null
    var tmSet = false
    var tSet = false
    var dSet = false
    var eSet = false
    var fSet = false
    var pSet = false
    var sSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          teamId = nullableIntAdapter.fromJson(reader)
          tmSet = true
        }
        1 -> {
          time = nullableStringAdapter.fromJson(reader)
          tSet = true
        }
        2 -> {
          description = nullableStringAdapter.fromJson(reader)
          dSet = true
        }
        3 -> {
          event = nullableStringAdapter.fromJson(reader)
          eSet = true
        }
        4 -> {
          flag = nullableStringAdapter.fromJson(reader)
          fSet = true
        }
        5 -> {
          period = nullableIntAdapter.fromJson(reader)
          pSet = true
        }
        6 -> {
          score = nullableStringAdapter.fromJson(reader)
          sSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key keeps the default Play's value, but a key present with null overrides it with
    // null; a repeated key keeps its last value.
    return Play().copy(
        teamId = if (tmSet) teamId else Play().teamId,
        time = if (tSet) time else Play().time,
        description = if (dSet) description else Play().description,
        event = if (eSet) event else Play().event,
        flag = if (fSet) flag else Play().flag,
        period = if (pSet) period else Play().period,
        score = if (sSet) score else Play().score)
  }

  override fun toJson(writer: JsonWriter, value: Play?) {
    // Rejects a null Play; callers holding nullable values wrap this adapter with nullSafe()
    // instead.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tm")
    nullableIntAdapter.toJson(writer, value.teamId)
    writer.name("t")
    nullableStringAdapter.toJson(writer, value.time)
    writer.name("d")
    nullableStringAdapter.toJson(writer, value.description)
    writer.name("e")
    nullableStringAdapter.toJson(writer, value.event)
    writer.name("f")
    nullableStringAdapter.toJson(writer, value.flag)
    writer.name("p")
    nullableIntAdapter.toJson(writer, value.period)
    writer.name("s")
    nullableStringAdapter.toJson(writer, value.score)
    writer.endObject()
  }
}
