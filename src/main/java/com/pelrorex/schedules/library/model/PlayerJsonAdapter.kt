/*
 * Converts a Player to and from a JSON object with keys n, j, p, l and t for name, number,
 * position, leaguePlayerId and teamId. fromJson records each key it meets and starts from a
 * default Player, so only keys present in the input replace defaults. toJson always writes all
 * five keys in that order.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PlayerJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Player>() {
  /**
   * Indexes here line up with the when branches in fromJson: n is 0 through t at 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("n", "j", "p", "l", "t")

  /**
   * One adapter for all four String keys; the name argument is only a label.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "teamId")

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Player").append(')') }

  override fun fromJson(reader: JsonReader): Player {
    var name: String? = null
    var number: String? = null
    var position: String? = null
    var leaguePlayerId: String? = null
    var teamId: Int? = null
    var nSet = false
    var jSet = false
    var pSet = false
    var lSet = false
    var tSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any key outside the list, which the last branch skips together
      // with its value, so extra keys do not stop the parse.
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          nSet = true
        }
        1 -> {
          number = nullableStringAdapter.fromJson(reader)
          jSet = true
        }
        2 -> {
          position = nullableStringAdapter.fromJson(reader)
          pSet = true
        }
        3 -> {
          leaguePlayerId = nullableStringAdapter.fromJson(reader)
          lSet = true
        }
        4 -> {
          teamId = nullableIntAdapter.fromJson(reader)
          tSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Since every Player default is null, an absent key and an explicit null give the same result.
    return Player().copy(
        name = if (nSet) name else Player().name,
        number = if (jSet) number else Player().number,
        position = if (pSet) position else Player().position,
        leaguePlayerId = if (lSet) leaguePlayerId else Player().leaguePlayerId,
        teamId = if (tSet) teamId else Player().teamId)
  }

  override fun toJson(writer: JsonWriter, value: Player?) {
    // A null Player is rejected; wrap with nullSafe() to allow it.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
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
    writer.endObject()
  }
}
