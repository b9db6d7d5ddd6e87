/*
 * Maps ListPreview to and from a JSON object with keys w, ap and hp. Both probable pitchers go
 * through one shared Pitcher adapter, and weather goes through its own adapter. fromJson records
 * which keys appeared and takes the rest from a default ListPreview. toJson writes all three keys
 * in a fixed order.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ListPreviewJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ListPreview>() {
  /**
   * Indexes returned by selectName follow this order, matching the 0, 1 and 2 branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("w", "ap", "hp")

  private val nullableWeatherAdapter: JsonAdapter<Weather?> = moshi.adapter(Weather::class.java,
      emptySet(), "weather")

  private val nullablePitcherAdapter: JsonAdapter<Pitcher?> = moshi.adapter(Pitcher::class.java,
      emptySet(), "awayProbable")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ListPreview").append(')') }

  override fun fromJson(reader: JsonReader): ListPreview {
    var weather: Weather? = null
    var awayProbable: Pitcher? = null
    var homeProbable: Pitcher? = null
    var weather_set: Boolean = false
    var awayProbable_set: Boolean = false
    var homeProbable_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          weather = nullableWeatherAdapter.fromJson(reader)
          weather_set = true
        }
        1 -> {
          awayProbable = nullablePitcherAdapter.fromJson(reader)
          awayProbable_set = true
        }
        2 -> {
          homeProbable = nullablePitcherAdapter.fromJson(reader)
          homeProbable_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue also discards any nested object or array, so unknown keys of any shape are
          // tolerated.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All defaults are null, so a missing ap key and "ap":null both leave awayProbable null.
    val __default = ListPreview()
    val result = ListPreview(
        weather = if (weather_set) weather else __default.weather,
        awayProbable = if (awayProbable_set) awayProbable else __default.awayProbable,
        homeProbable = if (homeProbable_set) homeProbable else __default.homeProbable
        )
    return result
  }

  override fun toJson(writer: JsonWriter, value_: ListPreview?) {
    // Null input is rejected here; wrap the adapter with nullSafe to write a nullable ListPreview.
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("w")
    nullableWeatherAdapter.toJson(writer, value_.weather)
    writer.name("ap")
    nullablePitcherAdapter.toJson(writer, value_.awayProbable)
    writer.name("hp")
    nullablePitcherAdapter.toJson(writer, value_.homeProbable)
    writer.endObject()
  }
}
