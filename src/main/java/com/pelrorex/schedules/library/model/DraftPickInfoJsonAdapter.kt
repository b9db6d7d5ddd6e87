/*
 * Moshi adapter for DraftPickInfo, whose JSON keys equal the property names. Reading accepts them
 * in any order and skips others; writing emits the three in a fixed order.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Reads and writes DraftPickInfo; every key is optional and may be null.
 */
class DraftPickInfoJsonAdapter(moshi: Moshi) : JsonAdapter<DraftPickInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("pictureUrl", "summary", "analysis")

  /**
   * One String adapter serves all three fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "pictureUrl")

  override fun fromJson(reader: JsonReader): DraftPickInfo {
    var pictureUrl: String? = null
    var summary: String? = null
    var analysis: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> pictureUrl = nullableStringAdapter.fromJson(reader)
        1 -> summary = nullableStringAdapter.fromJson(reader)
        2 -> analysis = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key and an explicit null both give null, matching the constructor defaults, so no
    // set flags are needed.
    return DraftPickInfo(pictureUrl = pictureUrl, summary = summary, analysis = analysis)
  }

  override fun toJson(writer: JsonWriter, value: DraftPickInfo?) {
    // Only the fields may be null; a null DraftPickInfo itself is rejected here.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pictureUrl")
    nullableStringAdapter.toJson(writer, value.pictureUrl)
    writer.name("summary")
    nullableStringAdapter.toJson(writer, value.summary)
    writer.name("analysis")
    nullableStringAdapter.toJson(writer, value.analysis)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(DraftPickInfo)"
}
