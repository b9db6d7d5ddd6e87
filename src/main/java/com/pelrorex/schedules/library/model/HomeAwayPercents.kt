/*
 * Holds one float per team, for the away and home sides.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeAwayPercents(val away: Float, val home: Float)
