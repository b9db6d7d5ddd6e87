/*
 * Pairs a team id with its rank; team looks the id up in the shared Sports table and may be null.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.Sports
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Rank(
    @Json(name = "t") val teamId: Int,
    @Json(name = "r") val rank: Int
) {

    val team: Team?
        get() = Sports.instance.teamsById.get(teamId)
}
