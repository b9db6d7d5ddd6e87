/*
 * Converts ListComplete to and from a JSON object keyed wp, lp, sp and in. One Pitcher adapter
 * serves all three pitcher fields, and an Int adapter handles the inning count. fromJson reads
 * keys in any order, skips unknown ones, and fills gaps from a default ListComplete. toJson emits
 * every key in a fixed order.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ListCompleteJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ListComplete>() {
  private val options: JsonReader.Options = JsonReader.Options.of("wp", "lp", "sp", "in")

  private val nullablePitcherAdapter: JsonAdapter<Pitcher?> = moshi.adapter(Pitcher::class.java,
      emptySet(), "winningPitcher")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "innings")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ListComplete").append(')') }

  override fun fromJson(reader: JsonReader): ListComplete {
    var winningPitcher: Pitcher? = null
    var losingPitcher: Pitcher? = null
    var savingPitcher: Pitcher? = null
    var innings: Int? = null
    var winningPitcher_set: Boolean = false
    var losingPitcher_set: Boolean = false
    var savingPitcher_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          winningPitcher = nullablePitcherAdapter.fromJson(reader)
          winningPitcher_set = true
        }
        1 -> {
          losingPitcher = nullablePitcherAdapter.fromJson(reader)
          losingPitcher_set = true
        }
        2 -> {
          savingPitcher = nullablePitcherAdapter.fromJson(reader)
          savingPitcher_set = true
        }
        // An explicit null for in raises JsonDataException naming the reader path, rather than
        // falling back to 9.
        3 -> innings = intAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'innings' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val __default = ListComplete()
    val result = ListComplete(
        winningPitcher = if (winningPitcher_set) winningPitcher else __default.winningPitcher,
        losingPitcher = if (losingPitcher_set) losingPitcher else __default.losingPitcher,
        savingPitcher = if (savingPitcher_set) savingPitcher else __default.savingPitcher,
        innings = innings ?: __default.innings
        )
    return result
  }

  /**
   * Throws for a null ListComplete, so callers that may hold null must use the nullSafe wrapper.
   * Whether null pitcher fields appear in the output depends on the writer's serializeNulls
   * setting.
   */
  override fun toJson(writer: JsonWriter, value_: ListComplete?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("wp")
    nullablePitcherAdapter.toJson(writer, value_.winningPitcher)
    writer.name("lp")
    nullablePitcherAdapter.toJson(writer, value_.losingPitcher)
    writer.name("sp")
    nullablePitcherAdapter.toJson(writer, value_.savingPitcher)
    writer.name("in")
    intAdapter.toJson(writer, value_.innings)
    writer.endObject()
  }
}
