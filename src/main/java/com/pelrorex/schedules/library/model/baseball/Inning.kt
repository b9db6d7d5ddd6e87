/*
 * Groups an inning's plays as a DriveHeaderItem and builds labels from number and bottom, e.g.
 * number 3 with bottom true gives "Bot 3" and "Bottom of the " followed by formatOrdinal(3); team
 * resolves teamId through Sports.teamsById.
 */
package com.pelrorex.schedules.library.model.baseball

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.helpers.formatOrdinal
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.ui.fragments.gamestats.DriveHeaderItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Inning(
    @Json(name = "i") val number: Int = 0,
    @Json(name = "b") val bottom: Boolean = false,
    @Json(name = "p") val plays: List<BaseballPlay>? = null,
    @Json(name = "t") val teamId: Int? = null
) : DriveHeaderItem {

    val displayLong: String get() = ((if (bottom) "Bottom of the " else "Top of the ")
            + formatOrdinal(number))

    fun getDisplayShort(): String = (if (bottom) "Bot " else "Top ") + number

    val team: Team?
        get() = this.teamId?.let { Sports.teamsById[it] }
}
