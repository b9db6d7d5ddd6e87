/*
 * Converts FootballFieldInfo to and from a JSON object with short keys, using Moshi's streaming
 * reader and writer. fromJson reads keys in any order into locals and clears one bit per key it
 * sees. It then copies a default FootballFieldInfo, taking the parsed value only where the bit was
 * cleared, so absent keys keep the class defaults. toJson writes the same five keys in a fixed
 * order. The order of names in options, the branch numbers in fromJson and the mask bit positions
 * must stay aligned.
 */
package com.pelrorex.schedules.library.model.football

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class FootballFieldInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FootballFieldInfo>() {
  /**
   * selectName returns the position of the matched key in this list, so each key's position fixes
   * both its branch and its mask bit; adding a key means adding both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ygs", "yge", "tg", "tm",
      "f")

  /**
   * This one adapter serves all four Int properties and accepts an explicit JSON null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, setOf(),
      "yardsFromGoalStart")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      setOf(), "flag")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("FootballFieldInfo").append(')') }

  override fun fromJson(reader: JsonReader): FootballFieldInfo {
    // A bit still set marks a property missing from the JSON; it keeps its default.
    var defaultsMask0 = -1
    var yardsFromGoalStart: Int? = null
    var yardsFromGoalEnd: Int? = null
    var yardsToGo: Int? = null
    var possessionTeamId: Int? = null
    var flag: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          yardsFromGoalStart = nullableIntAdapter.fromJson(reader)
          // A present key clears its bit even when its value is null, so an explicit null replaces
          // the default. For example, {"tg":10} turns the mask from -1 into -1 and not 4, which is
          // -5; bit 2 is then zero, so yardsToGo becomes 10.
          defaultsMask0 = defaultsMask0 and (1 shl 0).inv()
        }
        1 -> {
          yardsFromGoalEnd = nullableIntAdapter.fromJson(reader)
          defaultsMask0 = defaultsMask0 and (1 shl 1).inv()
        }
        2 -> {
          yardsToGo = nullableIntAdapter.fromJson(reader)
          defaultsMask0 = defaultsMask0 and (1 shl 2).inv()
        }
        3 -> {
          possessionTeamId = nullableIntAdapter.fromJson(reader)
          defaultsMask0 = defaultsMask0 and (1 shl 3).inv()
        }
        4 -> {
          flag = nullableStringAdapter.fromJson(reader)
          defaultsMask0 = defaultsMask0 and (1 shl 4).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The no-argument instance supplies every default, and copy overrides only the properties
    // whose bit was cleared.
    return FootballFieldInfo().let {
      it.copy(
          yardsFromGoalStart = if(defaultsMask0 and (1 shl 0) == 0) {
              yardsFromGoalStart
          } else {
              it.yardsFromGoalStart
          },
          yardsFromGoalEnd = if(defaultsMask0 and (1 shl 1) == 0) {
              yardsFromGoalEnd
          } else {
              it.yardsFromGoalEnd
          },
          yardsToGo = if(defaultsMask0 and (1 shl 2) == 0) {
              yardsToGo
          } else {
              it.yardsToGo
          },
          possessionTeamId = if(defaultsMask0 and (1 shl 3) == 0) {
              possessionTeamId
          } else {
              it.possessionTeamId
          },
          flag = if(defaultsMask0 and (1 shl 4) == 0) {
              flag
          } else {
              it.flag
          }
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: FootballFieldInfo?) {
    // A null top-level value is rejected; null has to be handled by a nullSafe wrapper before it
    // reaches this method.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ygs")
    nullableIntAdapter.toJson(writer, value.yardsFromGoalStart)
    writer.name("yge")
    nullableIntAdapter.toJson(writer, value.yardsFromGoalEnd)
    writer.name("tg")
    nullableIntAdapter.toJson(writer, value.yardsToGo)
    writer.name("tm")
    nullableIntAdapter.toJson(writer, value.possessionTeamId)
    writer.name("f")
    nullableStringAdapter.toJson(writer, value.flag)
    writer.endObject()
  }
}
