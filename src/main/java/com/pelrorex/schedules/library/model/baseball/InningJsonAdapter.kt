/*
 * Converts an Inning to and from a compact JSON object whose keys i, b, p and t hold number,
 * bottom, plays and teamId. Reading matches each key against a fixed options table, decodes it
 * with a per-type adapter taken from the shared Moshi at construction, and then applies only the
 * values it found onto a default Inning(). Writing emits all four keys in that fixed order.
 */
package com.pelrorex.schedules.library.model.baseball

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class InningJsonAdapter(moshi: Moshi) : JsonAdapter<Inning>() {
  /**
   * The position of each key here is the index that selectName returns in fromJson (i=0, b=1, p=2,
   * t=3), so reordering this list sends values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("i", "b", "p", "t")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, kotlin.collections.emptySet(), "number")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, kotlin.collections.emptySet(), "bottom")

  private val nullableListOfBaseballPlayAdapter: JsonAdapter<kotlin.collections.List<BaseballPlay>?> = moshi.adapter(Types.newParameterizedType(kotlin.collections.List::class.java, BaseballPlay::class.java), kotlin.collections.emptySet(), "plays")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, kotlin.collections.emptySet(), "teamId")

  override fun toString(): String = "GeneratedJsonAdapter(Inning)"

  override fun fromJson(reader: JsonReader): Inning {
    var result: Inning? = null
    var number_: Int? = null
    var bottom_: Boolean? = null
    var plays: kotlin.collections.List<BaseballPlay>? = null
    var teamId: Int? = null
    // These flags separate an absent key from an explicit null: {"t":null} sets teamId to null,
    // while a missing "t" keeps the default from Inning().
    var plays_isSet = false
    var teamId_isSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null for number or bottom throws, but a missing key is allowed and falls
        // back to the default through the elvis in the copy below.
        0 -> number_ = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'number' was null at " + reader.path)
        1 -> bottom_ = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'bottom' was null at " + reader.path)
        2 -> {
          plays = nullableListOfBaseballPlayAdapter.fromJson(reader)
          plays_isSet = true
        }
        3 -> {
          teamId = nullableIntAdapter.fromJson(reader)
          teamId_isSet = true
        }
      }
    }
    reader.endObject()
    // For example, {"i":3,"b":true,"x":1} skips "x" and yields number 3 and bottom true, with
    // plays and teamId left at their defaults.
    result = Inning()
    return result.copy(
        number = number_ ?: result.number,
        bottom = bottom_ ?: result.bottom,
        plays = if (plays_isSet) plays else result.plays,
        teamId = if (teamId_isSet) teamId else result.teamId
    )
  }

  override fun toJson(writer: JsonWriter, value_: Inning?) {
    if (value_ == null) {
      // This adapter cannot write a null Inning; wrapping it with nullSafe() handles null before
      // this method is reached.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("i")
    intAdapter.toJson(writer, value_.number)
    writer.name("b")
    booleanAdapter.toJson(writer, value_.bottom)
    writer.name("p")
    nullableListOfBaseballPlayAdapter.toJson(writer, value_.plays)
    writer.name("t")
    nullableIntAdapter.toJson(writer, value_.teamId)
    writer.endObject()
  }
}
