/*
 * Converts GameFilter to and from a JSON object with "type" and "value" keys, both required.
 * fromJson collects them in any order and skips unknown keys along with their values. It
 * constructs GameFilter only after the closing brace, so a missing key and an explicit null fail
 * with different JsonDataException messages. toJson writes both keys and refuses a null
 * GameFilter.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GameFilterJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GameFilter>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "value")

  /**
   * The type is read through whatever adapter Moshi has for GameFilterType, so how its names map
   * to JSON depends on that adapter.
   */
  private val gameFilterTypeAdapter: JsonAdapter<GameFilterType?> =
      moshi.adapter(GameFilterType::class.java, emptySet(), "type")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "value")

  override fun fromJson(reader: JsonReader): GameFilter? {
    reader.beginObject()
    var type: GameFilterType? = null
    var value_: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = gameFilterTypeAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'type' was null at ${reader.path}")
        1 -> value_ = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'value_' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"value":3} throws the "Required property 'type' missing" error here, while
    // {"type":null,"value":3} has already thrown inside the loop.
    return GameFilter(
        type = type ?: throw JsonDataException(
            "Required property 'type' missing at ${reader.path}"),
        value = value_ ?: throw JsonDataException(
            "Required property 'value_' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: GameFilter?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    gameFilterTypeAdapter.toJson(writer, value.type)
    writer.name("value")
    intAdapter.toJson(writer, value.value)
    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("GameFilter").append(')')
    }
}
