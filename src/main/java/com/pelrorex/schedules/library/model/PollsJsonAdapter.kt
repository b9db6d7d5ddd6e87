/*
 * Converts Polls to and from a JSON object holding two Rank lists under ap and cfp. fromJson reads
 * whichever of the two keys appear and starts from a default Polls for the rest; toJson always
 * writes both.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PollsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Polls>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ap", "cfp")

  /**
   * One List<Rank> adapter serves both keys; each Rank inside is handled by whatever adapter Moshi
   * resolves for Rank.
   */
  private val nullableListOfRankAdapter: JsonAdapter<List<Rank>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Rank::class.java), emptySet(),
      "ap")

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Polls").append(')') }

  override fun fromJson(reader: JsonReader): Polls {
    var ap: List<Rank>? = null
    var cfp: List<Rank>? = null
    var apSet = false
    var cfpSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ap = nullableListOfRankAdapter.fromJson(reader)
          apSet = true
        }
        1 -> {
          cfp = nullableListOfRankAdapter.fromJson(reader)
          cfpSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key keeps the default Polls value, while a present key, even with null, replaces
    // it.
    return Polls().copy(
        ap = if (apSet) ap else Polls().ap,
        cfp = if (cfpSet) cfp else Polls().cfp)
  }

  override fun toJson(writer: JsonWriter, value: Polls?) {
    // Throws on a null Polls; nullSafe() wraps this for nullable use.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ap")
    nullableListOfRankAdapter.toJson(writer, value.ap)
    writer.name("cfp")
    nullableListOfRankAdapter.toJson(writer, value.cfp)
    writer.endObject()
  }
}
