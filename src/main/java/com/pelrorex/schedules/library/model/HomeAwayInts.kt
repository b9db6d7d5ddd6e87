/*
 * Holds one integer per team, for the away and home sides.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeAwayInts(val away: Int, val home: Int)
