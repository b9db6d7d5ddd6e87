/*
 * Converts Week values to and from JSON objects with "name", "start" and "end" keys. It uses a
 * String adapter for the name and one LocalDate adapter, taken from the given Moshi, for both
 * dates. Every property is required: fromJson throws JsonDataException when a key holds JSON null
 * or is missing. toJson names all three keys in a fixed order.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.joda.time.LocalDate

class WeekJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Week>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "start", "end")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  private val localDateAdapter: JsonAdapter<LocalDate> =
      moshi.adapter(LocalDate::class.java, emptySet(), "start")

  override fun fromJson(reader: JsonReader): Week {
    // Null here only means "not seen yet", because an explicit JSON null already throws inside the
    // loop; a null left after endObject therefore means the key never appeared.
    var name: String? = null
    var start: LocalDate? = null
    var end: LocalDate? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // If a key repeats, the later value overwrites the earlier one.
          name = stringAdapter.fromJson(reader)
              ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        }
        1 -> {
          start = localDateAdapter.fromJson(reader)
              ?: throw JsonDataException("Non-null value 'start' was null at ${reader.path}")
        }
        2 -> {
          end = localDateAdapter.fromJson(reader)
              ?: throw JsonDataException("Non-null value 'end' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run name, start, end, so only the first missing key is reported: an object
    // holding only "end" fails on 'name'.
    return Week(
        name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
        start = start ?: throw JsonDataException("Required property 'start' missing at ${reader.path}"),
        end = end ?: throw JsonDataException("Required property 'end' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value_: Week?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("start")
    localDateAdapter.toJson(writer, value_.start)
    writer.name("end")
    localDateAdapter.toJson(writer, value_.end)
    writer.endObject()
  }

  /**
   * 26 is the exact length of "GeneratedJsonAdapter(Week)": 21 + 4 + 1.
   */
  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Week").append(')') }
}
