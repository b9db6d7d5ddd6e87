/*
 * Converts FootballLiveStatus to and from JSON, covering both its constructor properties and the
 * mutable properties it inherits from LiveStatus. fromJson reads keys in any order, clearing one
 * bit per key: defaultsMask0 tracks the eight constructor properties and defaultsMask1 the eight
 * inherited ones. It copies a default instance to apply the first group, then sets the second
 * group on the result. Any key that is absent keeps the value a freshly constructed object has.
 * Field info and timeouts go through adapters from the same Moshi instance, and keys in options,
 * branch numbers and bit positions must stay aligned.
 */
package com.pelrorex.schedules.library.model.football

import com.pelrorex.schedules.library.model.HomeAwayValues
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class FootballLiveStatusJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FootballLiveStatus>() {
  /**
   * Indices 0 to 7 are constructor properties and 8 to 15 are the inherited ones, matching the
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("yn", "ys", "yl", "dw", "tg",
      "tm", "fi", "to", "f", "h", "p", "pd", "s1", "s2", "tk", "t")

  /**
   * Shared by every Int property, including the inherited period.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, setOf(),
      "yardLineNumber")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      setOf(), "yardLineFull")

  /**
   * Nested objects are handled by whatever adapter the Moshi instance resolves for
   * FootballFieldInfo, and likewise for HomeAwayValues below.
   */
  private val nullableFootballFieldInfoAdapter: JsonAdapter<FootballFieldInfo?> =
      moshi.adapter(FootballFieldInfo::class.java, setOf(), "fieldInfo")

  private val nullableHomeAwayValuesAdapter: JsonAdapter<HomeAwayValues?> =
      moshi.adapter(HomeAwayValues::class.java, setOf(), "timeOuts")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      setOf(), "highlight")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("FootballLiveStatus").append(')') }

  override fun fromJson(reader: JsonReader): FootballLiveStatus {
    // A bit still set marks a property missing from the JSON; it keeps its default.
    var defaultsMask0 = -1
    // A second mask is needed because the inherited properties cannot be passed to copy and are
    // assigned after construction. Each mask uses only its low eight bits.
    var defaultsMask1 = -1
    var yardLineNumber: Int? = null
    var yardLineSideTeamId: Int? = null
    var yardLineFull: String? = null
    var down: Int? = null
    var yardsToGo: Int? = null
    var possessionTeamId: Int? = null
    var fieldInfo: FootballFieldInfo? = null
    var timeOuts: HomeAwayValues? = null
    var flag: String? = null
    var highlight: Boolean? = null
    var period: Int? = null
    var periodDisplay: String? = null
    var statusLine1: String? = null
    var statusLine2: String? = null
    var ticker: String? = null
    var time: String? = null
    reader.beginObject()
    // A repeated key overwrites the earlier value, and its bit stays cleared.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          yardLineNumber = nullableIntAdapter.fromJson(reader)
          defaultsMask0 = defaultsMask0 and (1 shl 0).inv()
        }
        1 -> {
          yardLineSideTeamId = nullableIntAdapter.fromJson(reader)
          defaultsMask0 = defaultsMask0 and (1 shl 1).inv()
        }
        2 -> {
          yardLineFull = nullableStringAdapter.fromJson(reader)
          defaultsMask0 = defaultsMask0 and (1 shl 2).inv()
        }
        3 -> {
          down = nullableIntAdapter.fromJson(reader)
          defaultsMask0 = defaultsMask0 and (1 shl 3).inv()
        }
        4 -> {
          yardsToGo = nullableIntAdapter.fromJson(reader)
          defaultsMask0 = defaultsMask0 and (1 shl 4).inv()
        }
        5 -> {
          possessionTeamId = nullableIntAdapter.fromJson(reader)
          defaultsMask0 = defaultsMask0 and (1 shl 5).inv()
        }
        6 -> {
          fieldInfo = nullableFootballFieldInfoAdapter.fromJson(reader)
          defaultsMask0 = defaultsMask0 and (1 shl 6).inv()
        }
        7 -> {
          timeOuts = nullableHomeAwayValuesAdapter.fromJson(reader)
          defaultsMask0 = defaultsMask0 and (1 shl 7).inv()
        }
        8 -> {
          flag = nullableStringAdapter.fromJson(reader)
          // Bit numbering restarts at 0 in the second mask, so key index 8 maps to bit 0 of
          // defaultsMask1 and index 15 to bit 7.
          defaultsMask1 = defaultsMask1 and (1 shl 0).inv()
        }
        9 -> {
          highlight = nullableBooleanAdapter.fromJson(reader)
          defaultsMask1 = defaultsMask1 and (1 shl 1).inv()
        }
        10 -> {
          period = nullableIntAdapter.fromJson(reader)
          defaultsMask1 = defaultsMask1 and (1 shl 2).inv()
        }
        11 -> {
          periodDisplay = nullableStringAdapter.fromJson(reader)
          defaultsMask1 = defaultsMask1 and (1 shl 3).inv()
        }
        12 -> {
          statusLine1 = nullableStringAdapter.fromJson(reader)
          defaultsMask1 = defaultsMask1 and (1 shl 4).inv()
        }
        13 -> {
          statusLine2 = nullableStringAdapter.fromJson(reader)
          defaultsMask1 = defaultsMask1 and (1 shl 5).inv()
        }
        14 -> {
          ticker = nullableStringAdapter.fromJson(reader)
          defaultsMask1 = defaultsMask1 and (1 shl 6).inv()
        }
        15 -> {
          time = nullableStringAdapter.fromJson(reader)
          defaultsMask1 = defaultsMask1 and (1 shl 7).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be skipped as well as the name; otherwise the next selectName would
          // land on that value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"dw":3} leaves defaultsMask0 at -9. Bit 3 is then zero, so down becomes 3 and
    // the other seven keep the defaults of the no-argument instance.
    return FootballLiveStatus().let {
      it.copy(
          yardLineNumber = if(defaultsMask0 and (1 shl 0) == 0) {
              yardLineNumber
          } else {
              it.yardLineNumber
          },
          yardLineSideTeamId = if(defaultsMask0 and (1 shl 1) == 0) {
              yardLineSideTeamId
          } else {
              it.yardLineSideTeamId
          },
          yardLineFull = if(defaultsMask0 and (1 shl 2) == 0) {
              yardLineFull
          } else {
              it.yardLineFull
          },
          down = if(defaultsMask0 and (1 shl 3) == 0) {
              down
          } else {
              it.down
          },
          yardsToGo = if(defaultsMask0 and (1 shl 4) == 0) {
              yardsToGo
          } else {
              it.yardsToGo
          },
          possessionTeamId = if(defaultsMask0 and (1 shl 5) == 0) {
              possessionTeamId
          } else {
              it.possessionTeamId
          },
          fieldInfo = if(defaultsMask0 and (1 shl 6) == 0) {
              fieldInfo
          } else {
              it.fieldInfo
          },
          timeOuts = if(defaultsMask0 and (1 shl 7) == 0) {
              timeOuts
          } else {
              it.timeOuts
          }
      )
    }.apply {
      // Inside apply, unqualified names resolve to the local variables and this-qualified names to
      // the new instance. So a missing key leaves whatever value the object got at construction.
      this.flag = if(defaultsMask1 and (1 shl 0) == 0) {
          flag
      } else {
          this.flag
      }
      this.highlight = if(defaultsMask1 and (1 shl 1) == 0) {
          highlight
      } else {
          this.highlight
      }
      this.period = if(defaultsMask1 and (1 shl 2) == 0) {
          period
      } else {
          this.period
      }
      this.periodDisplay = if(defaultsMask1 and (1 shl 3) == 0) {
          periodDisplay
      } else {
          this.periodDisplay
      }
      this.statusLine1 = if(defaultsMask1 and (1 shl 4) == 0) {
          statusLine1
      } else {
          this.statusLine1
      }
      this.statusLine2 = if(defaultsMask1 and (1 shl 5) == 0) {
          statusLine2
      } else {
          this.statusLine2
      }
      this.ticker = if(defaultsMask1 and (1 shl 6) == 0) {
          ticker
      } else {
          this.ticker
      }
      this.time = if(defaultsMask1 and (1 shl 7) == 0) {
          time
      } else {
          this.time
      }
    }
  }

  /**
   * Writes all sixteen keys in option order, with nested objects going through their adapters.
   * Whether null values appear depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: FootballLiveStatus?) {
    // A null top-level value throws; callers that may pass null must use a nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("yn")
    nullableIntAdapter.toJson(writer, value.yardLineNumber)
    writer.name("ys")
    nullableIntAdapter.toJson(writer, value.yardLineSideTeamId)
    writer.name("yl")
    nullableStringAdapter.toJson(writer, value.yardLineFull)
    writer.name("dw")
    nullableIntAdapter.toJson(writer, value.down)
    writer.name("tg")
    nullableIntAdapter.toJson(writer, value.yardsToGo)
    writer.name("tm")
    nullableIntAdapter.toJson(writer, value.possessionTeamId)
    writer.name("fi")
    nullableFootballFieldInfoAdapter.toJson(writer, value.fieldInfo)
    writer.name("to")
    nullableHomeAwayValuesAdapter.toJson(writer, value.timeOuts)
    writer.name("f")
    nullableStringAdapter.toJson(writer, value.flag)
    writer.name("h")
    nullableBooleanAdapter.toJson(writer, value.highlight)
    writer.name("p")
    nullableIntAdapter.toJson(writer, value.period)
    writer.name("pd")
    nullableStringAdapter.toJson(writer, value.periodDisplay)
    writer.name("s1")
    nullableStringAdapter.toJson(writer, value.statusLine1)
    writer.name("s2")
    nullableStringAdapter.toJson(writer, value.statusLine2)
    writer.name("tk")
    nullableStringAdapter.toJson(writer, value.ticker)
    writer.name("t")
    nullableStringAdapter.toJson(writer, value.time)
    writer.endObject()
  }
}
