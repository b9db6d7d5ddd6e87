/*
 * Holds one football play read from short JSON keys, with every field defaulting to null so a
 * partial record still builds. It finds its team through the shared Sports.instance.teamsById
 * lookup and builds its down-and-distance label through the companion helper.
 */
package com.pelrorex.schedules.library.model.football

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.helpers.formatOrdinal
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.ui.fragments.gamestats.PlayItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FootballPlay(
    @Json(name = "t") val time: String? = null,
    @Json(name = "q") val quarter: Int? = null,
    @Json(name = "y") val yardLine: String? = null,
    @Json(name = "dw") val down: Int? = null,
    @Json(name = "tg") val yardsToGo: Int? = null,
    @Json(name = "d") val description: String? = null,
    @Json(name = "sp") val scoringPlay: Boolean? = null,
    @Json(name = "st") val scoreType: String? = null,
    @Json(name = "s") val score: String? = null,
    @Json(name = "tm") val teamId: Int? = null
) : PlayItem {
    fun getTeam(): Team? {
        // When teamId is null the lookup is skipped and null is returned without touching the
        // shared map.
        return teamId?.let { Sports.instance.teamsById.get(it) }
    }

    fun getDownAndDistance(): String? {
        // Passes this play's own values to the companion helper, so its null and range rules apply
        // here unchanged.
        return downAndDistance(down, yardsToGo)
    }

    companion object {
        // Only downs 1 to 4 are shown, e.g. "3rd & 7"
        fun downAndDistance(downNum: Int?, yardsToGo: Int?): String? {
            // A missing distance also yields null, so a valid down with no yards-to-go gets no
            // label at all.
            if (downNum == null || yardsToGo == null || downNum <= 0 || downNum > 4) {
                return null
            }
            return formatOrdinal(downNum) + " & " + yardsToGo
        }
    }
}
