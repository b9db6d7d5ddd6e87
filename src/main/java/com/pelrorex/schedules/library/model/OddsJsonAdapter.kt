/*
 * Converts Odds to and from JSON with the keys s, t, h and a. fromJson reads each known key
 * through one shared nullable string adapter, skips unknown keys, and copies a default Odds with
 * only the fields that appeared. toJson writes all four keys back in the same order.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OddsJsonAdapter(moshi: Moshi) : JsonAdapter<Odds>() {
  /**
   * Indices follow this order: s is 0 for spread, t is 1 for total, h is 2 for home and a is 3 for
   * away.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("s", "t", "h", "a")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "spread")

  override fun fromJson(reader: JsonReader): Odds {
    var spread: String? = null
    var total: String? = null
    var homeMoneyLine: String? = null
    var awayMoneyLine: String? = null
    // The flags let {"t":null} set total to null explicitly, while a missing key keeps the default
    // from Odds().
    var spread_set = false
    var total_set = false
    var homeMoneyLine_set = false
    var awayMoneyLine_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          spread = nullableStringAdapter.fromJson(reader)
          spread_set = true
        }
        1 -> {
          total = nullableStringAdapter.fromJson(reader)
          total_set = true
        }
        2 -> {
          homeMoneyLine = nullableStringAdapter.fromJson(reader)
          homeMoneyLine_set = true
        }
        3 -> {
          awayMoneyLine = nullableStringAdapter.fromJson(reader)
          awayMoneyLine_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = Odds()
    // For {"s":"-3.5","z":[1]} this yields spread -3.5 and skips z, while total, homeMoneyLine and
    // awayMoneyLine keep their defaults, which are null.
    return result.copy(
        spread = if (spread_set) spread else result.spread,
        total = if (total_set) total else result.total,
        homeMoneyLine = if (homeMoneyLine_set) homeMoneyLine else result.homeMoneyLine,
        awayMoneyLine = if (awayMoneyLine_set) awayMoneyLine else result.awayMoneyLine
    )
  }

  override fun toJson(writer: JsonWriter, value: Odds?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("s")
    nullableStringAdapter.toJson(writer, value.spread)
    writer.name("t")
    nullableStringAdapter.toJson(writer, value.total)
    writer.name("h")
    nullableStringAdapter.toJson(writer, value.homeMoneyLine)
    writer.name("a")
    nullableStringAdapter.toJson(writer, value.awayMoneyLine)
    writer.endObject()
  }

  /**
   * Gives GeneratedJsonAdapter(Odds); 39 is only the builder's starting capacity.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("Odds").append(')') }
}
