/*
 * Converts a Filter to and from a JSON object with "filterType" and "filterValue" keys. fromJson
 * builds Filter with its no-argument constructor and then assigns the mutable properties. Both
 * keys are therefore optional, and a missing key leaves the value that Filter() starts with.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FilterJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Filter>() {
  private val options: JsonReader.Options = JsonReader.Options.of("filterType", "filterValue")

  private val typeAdapter: JsonAdapter<Filter.Type?> = moshi.adapter(Filter.Type::class.java,
      emptySet(), "filterType")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "filterValue")

  override fun fromJson(reader: JsonReader): Filter? {
    reader.beginObject()
    var filterType: Filter.Type? = null
    var filterValue: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for either key throws, even though omitting the key is accepted.
        0 -> filterType = typeAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'filterType' was null at ${reader.path}")
        1 -> filterValue = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'filterValue' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"filterValue":4} gives a Filter whose filterValue is 4 and whose filterType is
    // whatever Filter() sets.
    val result = Filter()
    result.filterType = filterType ?: result.filterType
    result.filterValue = filterValue ?: result.filterValue
    return result
  }

  /**
   * Both properties are always named in the output, and a null Filter throws instead of being
   * written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value: Filter?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("filterType")
    typeAdapter.toJson(writer, value.filterType)
    writer.name("filterValue")
    intAdapter.toJson(writer, value.filterValue)
    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("Filter").append(')')
    }
}
