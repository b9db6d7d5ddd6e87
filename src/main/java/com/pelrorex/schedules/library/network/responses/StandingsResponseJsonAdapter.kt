/*
 * Maps a StandingsResponse to and from a JSON object with keys "dt", "st" and "pl", all of which
 * accept JSON null. fromJson collects values into locals, constructs the data class with
 * serverTime alone, then uses copy to apply standings and polls only for keys actually present.
 * toJson writes all three keys in order and throws on a null response.
 */
package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.Rank
import com.pelrorex.schedules.library.model.Standings
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class StandingsResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StandingsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("dt", "st", "pl")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "serverTime")

  private val nullableListOfStandingsAdapter: JsonAdapter<List<Standings>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Standings::class.java), emptySet(),
      "standings")

  private val nullableMapOfStringListOfRankAdapter: JsonAdapter<Map<String, List<Rank>>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Types.newParameterizedType(List::class.java, Rank::class.java)), emptySet(), "polls")

  override fun fromJson(reader: JsonReader): StandingsResponse {
    var serverTime: String? = null
    var standings: List<Standings>? = null
    var polls: Map<String, List<Rank>>? = null
    // Track whether "st" and "pl" appeared, so an explicit null can be told apart from an absent
    // key.
    var standingsSet = false
    var pollsSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A missing "dt" and an explicit null both leave serverTime null, so no presence flag is
          // needed.
          serverTime = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          standings = nullableListOfStandingsAdapter.fromJson(reader)
          standingsSet = true
        }
        2 -> {
          polls = nullableMapOfStringListOfRankAdapter.fromJson(reader)
          pollsSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Constructor defaults fill standings and polls here; the copy below replaces each only if its
    // key was read, so {"dt":"t","st":[]} gives an empty standings list and the default polls.
    val result = StandingsResponse(
        serverTime = serverTime
    )
    return result.copy(standings = if (standingsSet) standings else result.standings, polls =
        if (pollsSet) polls else result.polls)
  }

  override fun toJson(writer: JsonWriter, value: StandingsResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dt")
    nullableStringAdapter.toJson(writer, value.serverTime)
    writer.name("st")
    nullableListOfStandingsAdapter.toJson(writer, value.standings)
    writer.name("pl")
    nullableMapOfStringListOfRankAdapter.toJson(writer, value.polls)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(StandingsResponse)"
}
