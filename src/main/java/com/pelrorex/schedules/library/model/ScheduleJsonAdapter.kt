/*
 * Converts a Schedule to and from a JSON object with five required keys, handing each key's value
 * to a Moshi adapter built once in the constructor. fromJson matches each key against a prebuilt
 * options table by index, stores each value in a nullable local and skips unknown keys. It then
 * fails if any key never appeared. toJson writes the same five keys in a fixed order, so both
 * directions only deal in fully populated schedules.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ScheduleJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Schedule>() {
  /**
   * Index order here must match the when branches in fromJson ('league' is 0, 'games' is 4);
   * reordering names without renumbering branches would send values to the wrong adapter.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("league", "conferences",
      "divisions", "teams", "games")

  private val leagueAdapter: JsonAdapter<League> = moshi.adapter<League>(League::class.java,
      emptySet(), "league")

  /**
   * Generic element types are erased at runtime, so the parameterized type rebuilds
   * List<Conference> for Moshi to find the element adapter; the empty set means no qualifier
   * annotations.
   */
  private val listOfConferenceAdapter: JsonAdapter<List<Conference>> =
      moshi.adapter<List<Conference>>(Types.newParameterizedType(List::class.java,
      Conference::class.java), emptySet(), "conferences")

  private val listOfDivisionAdapter: JsonAdapter<List<Division>> =
      moshi.adapter<List<Division>>(Types.newParameterizedType(List::class.java,
      Division::class.java), emptySet(), "divisions")

  private val listOfTeamAdapter: JsonAdapter<List<Team>> =
      moshi.adapter<List<Team>>(Types.newParameterizedType(List::class.java, Team::class.java),
      emptySet(), "teams")

  private val listOfGameAdapter: JsonAdapter<List<Game>> =
      moshi.adapter<List<Game>>(Types.newParameterizedType(List::class.java, Game::class.java),
      emptySet(), "games")

  override fun fromJson(reader: JsonReader): Schedule {
    var league: League? = null
    var conferences: List<Conference>? = null
    var divisions: List<Division>? = null
    var teams: List<Team>? = null
    var games: List<Game>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matching options index, or -1 without consuming the name, which is
      // why the -1 branch must call skipName before skipValue.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is rejected here, separately from a missing key; a duplicated
          // key simply overwrites the earlier value.
          league = leagueAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'league' was null at ${reader.path}")
        }
        1 -> {
          conferences = listOfConferenceAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'conferences' was null at ${reader.path}")
        }
        2 -> {
          divisions = listOfDivisionAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'divisions' was null at ${reader.path}")
        }
        3 -> {
          teams = listOfTeamAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'teams' was null at ${reader.path}")
        }
        4 -> {
          games = listOfGameAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'games' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The checks run only after the whole object is consumed, so every key has had a chance to
    // appear; if several are missing, the first in this order is reported.
    reader.endObject()
    if (league == null) {
      throw JsonDataException("Required property 'league' missing at ${reader.path}")
    }
    if (conferences == null) {
      throw JsonDataException("Required property 'conferences' missing at ${reader.path}")
    }
    if (divisions == null) {
      throw JsonDataException("Required property 'divisions' missing at ${reader.path}")
    }
    if (teams == null) {
      throw JsonDataException("Required property 'teams' missing at ${reader.path}")
    }
    if (games == null) {
      throw JsonDataException("Required property 'games' missing at ${reader.path}")
    }
    // After the null checks each local is smart-cast to non-null, so the constructor receives
    // plain values.
    return Schedule(
        league = league,
        conferences = conferences,
        divisions = divisions,
        teams = teams,
        games = games
    )
  }

  override fun toJson(writer: JsonWriter, value: Schedule?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as the options table, nested values are delegated to the
    // same adapters fromJson uses.
    writer.beginObject()
    writer.name("league")
    leagueAdapter.toJson(writer, value.league)
    writer.name("conferences")
    listOfConferenceAdapter.toJson(writer, value.conferences)
    writer.name("divisions")
    listOfDivisionAdapter.toJson(writer, value.divisions)
    writer.name("teams")
    listOfTeamAdapter.toJson(writer, value.teams)
    writer.name("games")
    listOfGameAdapter.toJson(writer, value.games)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("Schedule").append(')')
  }
}
