/*
 * Immutable pair of away and home strings, converted by HomeAwayValuesJsonAdapter.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeAwayValues(
        val away: String,
        val home: String
)
