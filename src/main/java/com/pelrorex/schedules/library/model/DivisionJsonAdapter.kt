/*
 * Moshi adapter for Division. fromJson reads the five short keys in any order into nullable
 * locals, throws JsonDataException on an explicit null, and skips unknown names. It then fills
 * absent keys from a default Division. toJson writes all five keys in options order.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Reads and writes Division with the keys declared on its properties. Absent keys keep the
 * Division() defaults.
 */
class DivisionJsonAdapter(moshi: Moshi) : JsonAdapter<Division>() {
  /**
   * Each position is a branch in fromJson: id=0, n=1, sn=2, dn=3, cid=4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "n", "sn", "dn", "cid")

  /**
   * Shared by id and conferenceId.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")

  /**
   * Shared by name, shortName and displayName; the name argument only labels errors.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  override fun fromJson(reader: JsonReader): Division {
    // Each local stays null until its key is read, and null stands for "absent", since no field of
    // the result may be null.
    var id: Int? = null
    var name: String? = null
    var shortName: String? = null
    var displayName: String? = null
    var conferenceId: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id' was null at ${reader.path}")
        1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'name' was null at ${reader.path}")
        2 -> shortName = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'shortName' was null at ${reader.path}")
        3 -> displayName = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'displayName' was null at ${reader.path}")
        4 -> conferenceId = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'conferenceId' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // e.g. {"id":3,"cid":1,"x":true} skips x and returns Division(3, "", "", "", 1).
    val result = Division()
    return result.copy(
        id = id ?: result.id,
        name = name ?: result.name,
        shortName = shortName ?: result.shortName,
        displayName = displayName ?: result.displayName,
        conferenceId = conferenceId ?: result.conferenceId)
  }

  override fun toJson(writer: JsonWriter, value: Division?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("n")
    stringAdapter.toJson(writer, value.name)
    writer.name("sn")
    stringAdapter.toJson(writer, value.shortName)
    writer.name("dn")
    stringAdapter.toJson(writer, value.displayName)
    writer.name("cid")
    intAdapter.toJson(writer, value.conferenceId)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Division)"
}
