/*
 * Reads and writes DraftResponse with Moshi under keys "p" for picks and "r" for round dates.
 * fromJson collects both lists, rejects an explicit null for either, skips any other key, and
 * fills a missing key from DraftResponse's empty default. toJson always writes both keys.
 */
package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.DraftPick
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.joda.time.DateTime

@Suppress("unused", "RedundantVisibilityModifier", "VAR_OVERRIDDEN_BY_VAL")
class DraftResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DraftResponse>() {
  /**
   * Index 0 is "p" and index 1 is "r", matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("p", "r")
  private val listOfDraftPickAdapter: JsonAdapter<List<DraftPick>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, DraftPick::class.java), emptySet(), "picks")
  /**
   * Each element goes through whatever DateTime adapter the supplied Moshi instance resolves.
   */
  private val listOfDateTimeAdapter: JsonAdapter<List<DateTime>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, DateTime::class.java), emptySet(), "rounds")

  override fun fromJson(reader: JsonReader): DraftResponse {
    var picks: List<DraftPick>? = null
    var rounds: List<DateTime>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> picks = listOfDraftPickAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'picks' was null at " + reader.path)
        // "r": null throws rather than falling back, while a missing "r" does fall back.
        1 -> rounds = listOfDateTimeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'rounds' was null at " + reader.path)
        -1 -> {
          reader.skipName()
          // Any other key and its value are discarded.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Built only to read the empty-list defaults for keys that never appeared.
    val defaults = DraftResponse()
    return DraftResponse(picks = picks ?: defaults.picks, rounds = rounds ?: defaults.rounds)
  }

  override fun toJson(writer: JsonWriter, value: DraftResponse?) {
    // Refuses a null response, as nullSafe() is the way to allow one.
    if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("p")
    listOfDraftPickAdapter.toJson(writer, value.picks)
    writer.name("r")
    listOfDateTimeAdapter.toJson(writer, value.rounds)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(DraftResponse)"
}
