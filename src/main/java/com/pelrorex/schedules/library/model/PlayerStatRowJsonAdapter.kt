/*
 * Converts a PlayerStatRow to and from a JSON object with keys p, v, c and rt. Each key has its
 * own adapter from the Moshi instance: the nested player object goes through whatever adapter
 * Moshi resolves for Player, and the values go through a List of String adapter. onCourt uses a
 * boxed Boolean adapter and rowType a String adapter. fromJson starts from a default row and
 * replaces only the fields whose keys appear.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PlayerStatRowJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PlayerStatRow>() {
  /**
   * Order must match the when branches: p 0, v 1, c 2, rt 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("p", "v", "c", "rt")

  private val nullablePlayerAdapter: JsonAdapter<Player?> = moshi.adapter(Player::class.java,
      emptySet(), "player")

  /**
   * Built with Types.newParameterizedType because List<String> loses its element type at runtime
   * under erasure.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "values")

  /**
   * javaObjectType gives java.lang.Boolean rather than the primitive, matching the nullable field.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "onCourt")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "rowType")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("PlayerStatRow").append(')') }

  override fun fromJson(reader: JsonReader): PlayerStatRow {
    var player: Player? = null
    var values: List<String>? = null
    var onCourt: Boolean? = null
    var rowType: String? = null
    var pSet = false
    var vSet = false
    var cSet = false
    var rtSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          player = nullablePlayerAdapter.fromJson(reader)
          pSet = true
        }
        1 -> {
          values = nullableListOfStringAdapter.fromJson(reader)
          vSet = true
        }
        2 -> {
          onCourt = nullableBooleanAdapter.fromJson(reader)
          cSet = true
        }
        3 -> {
          rowType = nullableStringAdapter.fromJson(reader)
          rtSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every PlayerStatRow default is null, so an absent key and an explicit null both leave the
    // field null.
    return PlayerStatRow().copy(
        player = if (pSet) player else PlayerStatRow().player,
        values = if (vSet) values else PlayerStatRow().values,
        onCourt = if (cSet) onCourt else PlayerStatRow().onCourt,
        rowType = if (rtSet) rowType else PlayerStatRow().rowType)
  }

  override fun toJson(writer: JsonWriter, value: PlayerStatRow?) {
    // Null rows are rejected; wrap with nullSafe() for nullable values.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("p")
    nullablePlayerAdapter.toJson(writer, value.player)
    writer.name("v")
    nullableListOfStringAdapter.toJson(writer, value.values)
    writer.name("c")
    nullableBooleanAdapter.toJson(writer, value.onCourt)
    writer.name("rt")
    nullableStringAdapter.toJson(writer, value.rowType)
    writer.endObject()
  }
}
