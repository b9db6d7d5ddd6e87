package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Keys are single letters to keep payloads small. Every list may be absent or null.
 */
@JsonClass(generateAdapter = true)
data class Boxscore(
        // linescore
        @Json(name = "l") val linescore: List<LinescoreColumn>? = null,
        // game stats
        @Json(name = "g") val gameStats: List<ComparisonRow>? = null,
        // away player stats
        @Json(name = "a") val awayPlayerStats: List<PlayerStatRow>? = null,
        // home player stats
        @Json(name = "h") val homePlayerStats: List<PlayerStatRow>? = null
) {
    /**
     * Whether data to load for Game Stats
     */
    val hasGameStats: Boolean
        get() = !(linescore.isNullOrEmpty()) || !(gameStats.isNullOrEmpty())

    /**
     * Whether data to load for Player Stats
     */
    val hasPlayerStats: Boolean
        get() = !(awayPlayerStats.isNullOrEmpty()) || !(homePlayerStats.isNullOrEmpty())
}
