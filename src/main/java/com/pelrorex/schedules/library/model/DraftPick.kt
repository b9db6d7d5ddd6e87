package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.Sports
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * round, roundPick, overallPick and teamId are required; the player fields stay null until the
 * pick is made.
 */
@JsonClass(generateAdapter = true)
data class DraftPick(
    @Json(name = "r") val round: Int,
    @Json(name = "rp") val roundPick: Int,
    @Json(name = "op") val overallPick: Int,
    @Json(name = "t") val teamId: Int,
    @Json(name = "ft") val fromTeamId: Int? = null,
    @Json(name = "fn") val firstName: String? = null,
    @Json(name = "ln") val lastName: String? = null,
    @Json(name = "p") val position: String? = null,
    @Json(name = "s") val school: String? = null,
    @Json(name = "h") val height: String? = null,
    @Json(name = "w") val weight: String? = null,
    @Json(name = "ht") val homeTown: String? = null,
    @Json(name = "tr") val timeRemaining: Int? = null,
    @Json(name = "pi") val pickIn: Boolean? = null,
    @Json(name = "i") val info: DraftPickInfo? = null
) {

    /**
     * A pick counts as made once a player is named.
     */
    val drafted: Boolean
        get() = !firstName.isNullOrBlank() || !lastName.isNullOrBlank()

    /**
     * Null parts are dropped but blank ones are kept: both null gives "", and only lastName
     * "Smith" gives "Smith".
     */
    val name: String
        get() = listOfNotNull(firstName, lastName).joinToString(" ")

    /**
     * Null when teamId is not in Sports.teamsById. The lookup runs on every read and is not
     * cached.
     */
    val team: Team?
        get() = Sports.teamsById.get(teamId)

    /**
     * The team that traded the pick away, or null for a team's own pick.
     */
    val fromTeam: Team?
        get() = fromTeamId?.let { Sports.teamsById.get(it) }
}
