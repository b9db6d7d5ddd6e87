/*
 * Maps LiveStatus to and from JSON objects with short keys, using Moshi. fromJson matches each
 * name against the options table, decodes known values with one of three nullable adapters built
 * once in the constructor, and then fills a fresh LiveStatus with only the fields the input named.
 * toJson writes all eight keys in a fixed order through the same adapters.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LiveStatusJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LiveStatus>() {
  /**
   * selectName returns a name's position in this list, so this order fixes the numbers matched in
   * fromJson: f is 0, pd is 3 and t is 7.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("f", "h", "p", "pd", "s1",
      "s2", "tk", "t")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "flag")

  /**
   * The boxed Java types let a JSON null decode to a Kotlin null instead of a primitive.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "highlight")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "period")

  override fun fromJson(reader: JsonReader): LiveStatus {
    var flag: String? = null
    var highlight: Boolean? = null
    var period: Int? = null
    var periodDisplay: String? = null
    var statusLine1: String? = null
    var statusLine2: String? = null
    var ticker: String? = null
    var time: String? = null
    // Each _set flag records that a key appeared, even with a null value, so an explicit null can
    // overwrite a default while an absent key leaves it alone.
    var flag_set = false
    var highlight_set = false
    var period_set = false
    var periodDisplay_set = false
    var statusLine1_set = false
    var statusLine2_set = false
    var ticker_set = false
    var time_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      // A name seen twice is decoded twice, and the later value wins.
      when (reader.selectName(options)) {
        0 -> {
          flag = nullableStringAdapter.fromJson(reader)
          flag_set = true
        }
        1 -> {
          highlight = nullableBooleanAdapter.fromJson(reader)
          highlight_set = true
        }
        2 -> {
          period = nullableIntAdapter.fromJson(reader)
          period_set = true
        }
        3 -> {
          periodDisplay = nullableStringAdapter.fromJson(reader)
          periodDisplay_set = true
        }
        4 -> {
          statusLine1 = nullableStringAdapter.fromJson(reader)
          statusLine1_set = true
        }
        5 -> {
          statusLine2 = nullableStringAdapter.fromJson(reader)
          statusLine2_set = true
        }
        6 -> {
          ticker = nullableStringAdapter.fromJson(reader)
          ticker_set = true
        }
        7 -> {
          time = nullableStringAdapter.fromJson(reader)
          time_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Properties whose flag is unset keep whatever LiveStatus() assigns; for {"h":true,"p":null}
    // highlight becomes true, period becomes null, and the other six keep their defaults.
    val result = LiveStatus()
    result.flag = if (flag_set) flag else result.flag
    result.highlight = if (highlight_set) highlight else result.highlight
    result.period = if (period_set) period else result.period
    result.periodDisplay = if (periodDisplay_set) periodDisplay else result.periodDisplay
    result.statusLine1 = if (statusLine1_set) statusLine1 else result.statusLine1
    result.statusLine2 = if (statusLine2_set) statusLine2 else result.statusLine2
    result.ticker = if (ticker_set) ticker else result.ticker
    result.time = if (time_set) time else result.time
    return result
  }

  override fun toJson(writer: JsonWriter, value: LiveStatus?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when its property is null; whether those nulls appear in the
    // output depends on the writer's serializeNulls setting.
    writer.beginObject()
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

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("LiveStatus").append(')') }
}
