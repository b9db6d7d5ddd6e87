/*
 * Converts BaseballFieldInfo to and from JSON objects with keys "c" for count, "i" for inning and
 * "b" for bases. fromJson reads the two strings through one nullable String adapter and the bases
 * through a nullable List<Int> adapter, tracking which keys appeared. It then copies a default
 * BaseballFieldInfo with just those fields replaced. toJson names all three keys in a fixed order.
 */
package com.pelrorex.schedules.library.model.baseball

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BaseballFieldInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BaseballFieldInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("c", "i", "b")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "count")

  /**
   * The list type is built at runtime as List<java.lang.Integer>, since a plain Class cannot carry
   * a generic element type; the adapter does not check the list's length.
   */
  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter<List<Int>?>(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "bases")

  override fun fromJson(reader: JsonReader): BaseballFieldInfo {
    reader.beginObject()
    // Presence flags keep a JSON null distinct from a missing key: {"b":null} sets bases to null,
    // while an object without "b" keeps the default.
    var _set__count: Boolean = false
    var _set__inning: Boolean = false
    var _set__bases: Boolean = false
    var _count: String? = null
    var _inning: String? = null
    var _bases: List<Int>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // count
          _count = nullableStringAdapter.fromJson(reader)
          _set__count = true
        }
        1 -> {
          // inning
          _inning = nullableStringAdapter.fromJson(reader)
          _set__inning = true
        }
        2 -> {
          // bases
          _bases = nullableListOfIntAdapter.fromJson(reader)
          _set__bases = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val _default: BaseballFieldInfo = BaseballFieldInfo()
    val _result: BaseballFieldInfo = _default.copy(
        count = if (_set__count) _count else _default.count,
        inning = if (_set__inning) _inning else _default.inning,
        bases = if (_set__bases) _bases else _default.bases
    )
    return _result
  }

  override fun toJson(writer: JsonWriter, value_: BaseballFieldInfo?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("c")
    nullableStringAdapter.toJson(writer, value_.count)
    writer.name("i")
    nullableStringAdapter.toJson(writer, value_.inning)
    writer.name("b")
    nullableListOfIntAdapter.toJson(writer, value_.bases)
    writer.endObject()
  }

  /**
   * 39 is the exact length of "GeneratedJsonAdapter(BaseballFieldInfo)": 21 + 17 + 1.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("BaseballFieldInfo").append(')') }
}
