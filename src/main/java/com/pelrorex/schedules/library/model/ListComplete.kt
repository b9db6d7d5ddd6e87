/*
 * Holds the decided pitchers of a finished game and the inning count, which defaults to 9 when not
 * supplied.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ListComplete(
    @Json(name = "wp") val winningPitcher: Pitcher? = null,
    @Json(name = "lp") val losingPitcher: Pitcher? = null,
    @Json(name = "sp") val savingPitcher: Pitcher? = null,
    @Json(name = "in") val innings: Int = 9
)
