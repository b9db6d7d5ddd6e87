/*
 * Converts Weather values to and from JSON objects keyed by the short names "c", "w" and "i",
 * which map to conditions, winds and indoors. fromJson reads every known key through one shared
 * nullable String adapter and notes which keys appeared. It then copies a default Weather and
 * replaces only those fields. toJson names all three keys in a fixed order and writes each value
 * through the same adapter.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class WeatherJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Weather>() {
  /**
   * selectName returns positions 0, 1 and 2 for these names, so this order must match the branches
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("c", "w", "i")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "conditions")

  override fun fromJson(reader: JsonReader): Weather {
    reader.beginObject()
    // The flags tell an absent key apart from a JSON null: {"c":null} makes conditions null, while
    // an object without "c" keeps the value from Weather().
    var _set__conditions: Boolean = false
    var _set__winds: Boolean = false
    var _set__indoors: Boolean = false
    var _conditions: String? = null
    var _winds: String? = null
    var _indoors: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // conditions
          _conditions = nullableStringAdapter.fromJson(reader)
          _set__conditions = true
        }
        1 -> {
          // winds
          _winds = nullableStringAdapter.fromJson(reader)
          _set__winds = true
        }
        2 -> {
          // indoors
          _indoors = nullableStringAdapter.fromJson(reader)
          _set__indoors = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val _default: Weather = Weather()
    val _result: Weather = _default.copy(
        conditions = if (_set__conditions) _conditions else _default.conditions,
        winds = if (_set__winds) _winds else _default.winds,
        indoors = if (_set__indoors) _indoors else _default.indoors
    )
    return _result
  }

  override fun toJson(writer: JsonWriter, value_: Weather?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("c")
    nullableStringAdapter.toJson(writer, value_.conditions)
    writer.name("w")
    nullableStringAdapter.toJson(writer, value_.winds)
    writer.name("i")
    nullableStringAdapter.toJson(writer, value_.indoors)
    writer.endObject()
  }

  /**
   * 29 is the exact length of "GeneratedJsonAdapter(Weather)": 21 + 7 + 1.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Weather").append(')') }
}
