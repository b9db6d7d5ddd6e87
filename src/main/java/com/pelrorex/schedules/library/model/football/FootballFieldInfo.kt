package com.pelrorex.schedules.library.model.football

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Team
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FootballFieldInfo(
        /**
         * Yards from the goal at the start.
         */
        @Json(name = "ygs") val yardsFromGoalStart: Int? = null,
        /**
         * Yards from the goal at the end.
         */
        @Json(name = "yge") val yardsFromGoalEnd: Int? = null,
        /**
         * Yards to go.
         */
        @Json(name = "tg") val yardsToGo: Int? = null,
        /**
         * Id of the team in possession.
         */
        @Json(name = "tm") val possessionTeamId: Int? = null,
        /**
         * Flag value, may be null. See the flag constants below.
         */
        @Json(name = "f") val flag: String? = null
) {
    /**
     * Possible values of flag; any other value, or null, makes all three checks false.
     */
    companion object {
        const val FLAG_HIDE = "h"
        const val FLAG_TD = "td"
        const val FLAG_AND_GOAL = "ag"
    }

    /**
     * @return the team in possession, or `null` if not set.
     */
    val possessionTeam: Team? get() {
        // Looks up the team by possessionTeamId in the shared registry; returns null when no id is
        // set.
        return possessionTeamId?.let { Sports.instance.teamsById.get(it) }
    }

    /**
     * `true` if the flag indicates the field should be hidden, `false` otherwise.
     */
    val hideField: Boolean
        get() = FLAG_HIDE == flag

    /**
     * True only when flag is exactly "td".
     */
    val isTouchdown: Boolean get() {
        return FLAG_TD == flag
    }

    val isAndGoal: Boolean get() {
        return FLAG_AND_GOAL == flag
    }
}
