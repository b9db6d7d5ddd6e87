/*
 * Maps a RecordsResponse to and from a JSON object with the short keys "rs", "sr", "dt" and
 * "status". fromJson gathers each key into a local, then starts from a no-argument RecordsResponse
 * and overwrites only the properties whose keys were seen. The two maps may be explicitly null,
 * while "dt" and "status" reject JSON null. toJson writes all four keys in a fixed order and
 * throws on a null response.
 */
package com.pelrorex.schedules.library.network.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class RecordsResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RecordsResponse>() {
  /**
   * Positions 0 to 3 here must stay in step with the branches of the when in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rs", "sr", "dt", "status")

  private val nullableMapOfIntStringAdapter: JsonAdapter<Map<Int, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType,
      String::class.java), emptySet(), "records")

  private val nullableMapOfIntMapOfStringStringAdapter: JsonAdapter<Map<Int,
      Map<String, String>>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType,
      Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)),
          emptySet(), "seriesRecords")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "serverTime")

  override fun fromJson(reader: JsonReader): RecordsResponse {
    var records: Map<Int, String>? = null
    var seriesRecords: Map<Int, Map<String, String>>? = null
    var serverTime: String? = null
    var status: String? = null
    // These flags separate an explicit null from a missing key: {"rs":null} sets records to null,
    // while omitting "rs" keeps the default.
    var recordsSet = false
    var seriesRecordsSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          records = nullableMapOfIntStringAdapter.fromJson(reader)
          recordsSet = true
        }
        1 -> {
          seriesRecords = nullableMapOfIntMapOfStringStringAdapter.fromJson(reader)
          seriesRecordsSet = true
        }
        2 -> {
          serverTime = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'serverTime' was null at ${reader.path}")
        }
        // The same String adapter serves both "dt" and "status"; a JSON null for either throws
        // instead of falling back to the default.
        3 -> {
          status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'status' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The result is built with no arguments and then mutated, so these four properties must stay
    // writable.
    val result = RecordsResponse()
    result.records = if (recordsSet) records else result.records
    result.seriesRecords = if (seriesRecordsSet) seriesRecords else result.seriesRecords
    // Null here can only mean the key was missing, since an explicit null already threw above.
    result.serverTime = serverTime ?: result.serverTime
    result.status = status ?: result.status
    return result
  }

  override fun toJson(writer: JsonWriter, value: RecordsResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rs")
    nullableMapOfIntStringAdapter.toJson(writer, value.records)
    writer.name("sr")
    nullableMapOfIntMapOfStringStringAdapter.toJson(writer, value.seriesRecords)
    writer.name("dt")
    stringAdapter.toJson(writer, value.serverTime)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(RecordsResponse)"
}
