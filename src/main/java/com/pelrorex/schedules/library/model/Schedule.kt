/*
 * Holds one schedule as a league with its conferences, divisions, teams and games, read and
 * written by Moshi under the listed JSON names.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Schedule(
    @Json(name="league")
    val league: League,
    @Json(name="conferences")
    val conferences: List<Conference>,
    @Json(name="divisions")
    val divisions: List<Division>,
    @Json(name="teams")
    val teams: List<Team>,
    @Json(name="games")
    val games: List<Game>
)
