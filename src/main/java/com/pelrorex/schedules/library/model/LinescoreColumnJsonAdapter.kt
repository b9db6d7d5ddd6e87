/*
 * Reads and writes LinescoreColumn as a JSON object with keys l, v and rt, passing each value to a
 * Moshi adapter for its type. fromJson walks the object once, filling locals and marking which
 * keys were present. It then builds the result, falling back to the class defaults for absent
 * keys. toJson writes all three keys in a fixed order.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LinescoreColumnJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LinescoreColumn>() {
  /**
   * selectName returns the position of a key in this list, so the numbered branches in fromJson
   * must follow the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("l", "v", "rt")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "label")

  private val nullableHomeAwayValuesAdapter: JsonAdapter<HomeAwayValues?> =
      moshi.adapter(HomeAwayValues::class.java, emptySet(), "values")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("LinescoreColumn").append(')') }

  override fun fromJson(reader: JsonReader): LinescoreColumn {
    var label: String? = null
    var values: HomeAwayValues? = null
    var rowType: String? = null
    var label_set: Boolean = false
    var values_set: Boolean = false
    var rowType_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so the last occurrence wins.
      when (reader.selectName(options)) {
        0 -> {
          label = nullableStringAdapter.fromJson(reader)
          label_set = true
        }
        1 -> {
          values = nullableHomeAwayValuesAdapter.fromJson(reader)
          values_set = true
        }
        2 -> {
          rowType = nullableStringAdapter.fromJson(reader)
          rowType_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every default is null, so an absent key and an explicit null both give null; the set flags
    // only matter if a default changes.
    val __default = LinescoreColumn()
    val result = LinescoreColumn(
        label = if (label_set) label else __default.label,
        values = if (values_set) values else __default.values,
        rowType = if (rowType_set) rowType else __default.rowType
        )
    return result
  }

  override fun toJson(writer: JsonWriter, value_: LinescoreColumn?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("l")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.name("v")
    nullableHomeAwayValuesAdapter.toJson(writer, value_.values)
    writer.name("rt")
    nullableStringAdapter.toJson(writer, value_.rowType)
    writer.endObject()
  }
}
