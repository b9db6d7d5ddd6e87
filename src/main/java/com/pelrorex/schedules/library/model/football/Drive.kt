package com.pelrorex.schedules.library.model.football

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.ui.fragments.gamestats.DriveHeaderItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A football drive.
 */
@JsonClass(generateAdapter = true)
data class Drive(
        /**
         * Yardage gained on the drive.
         */
        @Json(name = "y") val yardsGained: Int? = null,
        /**
         * Number of plays on the drive.
         */
        @Json(name = "n") val numPlays: Int = 0,
        /**
         * Time of possession on the drive.
         */
        @Json(name = "t") val time: String? = null,
        /**
         * Id of the team in possession.
         */
        @Json(name = "tm") val possessionTeamId: Int? = null,
        /**
         * Description of the drive result.
         */
        @Json(name = "r") val result: String? = null,
        /**
         * Plays of the drive.
         */
        @Json(name = "p") val plays: List<FootballPlay>? = null,
        /**
         * Field info of the drive.
         */
        @Json(name = "fi") val fieldInfo: FootballFieldInfo? = null
) : DriveHeaderItem {

    /**
     * @return the team in possession on the drive, or `null` if not set.
     */
    val team: Team? get() {
        // Resolves through the shared team lookup, so the result depends on teams having been
        // loaded; an unknown id gives null.
        return possessionTeamId?.let { Sports.instance.teamsById.get(it) }
    }
}
