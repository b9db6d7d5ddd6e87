/*
 * Holds four optional strings read from single-letter JSON keys and derives which line to show and
 * whether any are present.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Odds(
    @Json(name = "s") val spread: String? = null,
    @Json(name = "t") val total: String? = null,
    @Json(name = "h") val homeMoneyLine: String? = null,
    @Json(name = "a") val awayMoneyLine: String? = null
) {
    val useSpread: Boolean
        get() = true

    val spreadOrMoneyline: String?
        get() = if (useSpread) spread else homeMoneyLine

    /**
     * False only when total and spread are both null or blank, since useSpread is always true;
     * total " " with spread null gives false.
     */
    val hasOdds: Boolean
        get() = if (total.isNullOrBlank() && spreadOrMoneyline.isNullOrBlank()) false else true
}
