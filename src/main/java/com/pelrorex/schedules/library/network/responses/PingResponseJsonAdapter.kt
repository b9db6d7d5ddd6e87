/*
 * Reads and writes a PingResponse as a JSON object whose only recognised key "dt" holds the
 * serverTime string. fromJson scans the object, keeps the last "dt" value and skips any other key,
 * while toJson emits just that key and throws on a null response.
 */
package com.pelrorex.schedules.library.network.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PingResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PingResponse>() {
  /**
   * selectName returns 0 for "dt" and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("dt")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "serverTime")

  override fun fromJson(reader: JsonReader): PingResponse {
    var serverTime: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for "dt" is rejected here rather than falling back to the
          // default.
          serverTime = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'serverTime' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent "dt" leaves serverTime null, so the value from a no-argument PingResponse is used
    // instead; for example {"x":1} yields that default.
    return PingResponse(
        serverTime = serverTime ?: PingResponse().serverTime
    )
  }

  override fun toJson(writer: JsonWriter, value: PingResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dt")
    stringAdapter.toJson(writer, value.serverTime)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(PingResponse)"
}
