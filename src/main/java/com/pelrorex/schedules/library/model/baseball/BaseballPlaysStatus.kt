/*
 * Holds the current pitcher, batter and on-deck batter of a baseball game, read from JSON keys p,
 * b and d.
 */
package com.pelrorex.schedules.library.model.baseball

import com.pelrorex.schedules.library.model.Batter
import com.pelrorex.schedules.library.model.Pitcher
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BaseballPlaysStatus(
    @Json(name = "p") val pitcher: Pitcher? = null,
    @Json(name = "b") val batter: Batter? = null,
    @Json(name = "d") val onDeck: Batter? = null
)
