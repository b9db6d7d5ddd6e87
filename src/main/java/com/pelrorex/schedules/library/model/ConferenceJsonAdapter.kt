/*
 * Moshi adapter for Conference. fromJson gathers each known key into a nullable local and refuses
 * an explicit null for id, name or shortName. It then copies a default Conference so that absent
 * keys keep 0 or "". _divisions is declared outside the constructor, so it is never read or
 * written here and is filled later on demand.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Reads and writes Conference with the keys declared on its properties. Absent keys keep the
 * Conference() defaults.
 */
class ConferenceJsonAdapter(moshi: Moshi) : JsonAdapter<Conference>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "n", "sn", "cd")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")

  /**
   * Shared by name and shortName.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  /**
   * cd gets its own nullable adapter, because a JSON null is a valid value there.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "collegeDivision")

  override fun fromJson(reader: JsonReader): Conference {
    var id: Int? = null
    var name: String? = null
    var shortName: String? = null
    var collegeDivision: String? = null
    // Records that cd appeared at all, so an explicit null is told apart from an absent key. Both
    // still end as null, because the default is null.
    var collegeDivisionSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null id is an error here rather than a fallback to 0.
        0 -> id = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id' was null at ${reader.path}")
        1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'name' was null at ${reader.path}")
        2 -> shortName = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'shortName' was null at ${reader.path}")
        3 -> {
          collegeDivision = nullableStringAdapter.fromJson(reader)
          collegeDivisionSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The defaults come from the constructor; e.g. {"id":5} gives Conference(5, "", "", null).
    val result = Conference()
    return result.copy(
        id = id ?: result.id,
        name = name ?: result.name,
        shortName = shortName ?: result.shortName,
        collegeDivision = if (collegeDivisionSet) collegeDivision else result.collegeDivision)
  }

  override fun toJson(writer: JsonWriter, value: Conference?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written in the same order as options.
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("n")
    stringAdapter.toJson(writer, value.name)
    writer.name("sn")
    stringAdapter.toJson(writer, value.shortName)
    writer.name("cd")
    nullableStringAdapter.toJson(writer, value.collegeDivision)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Conference)"
}
