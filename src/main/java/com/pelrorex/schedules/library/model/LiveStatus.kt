/*
 * Carries mutable live game status fields read from short JSON keys, and derives pregame, warmup
 * and halftime states from the flag code.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class LiveStatus {
    @Json(name = "f")
    var flag: String? = null
    @Json(name = "h")
    var highlight: Boolean? = null
    @Json(name = "p")
    var period: Int? = null
    @Json(name = "pd")
    var periodDisplay: String? = null
    @Json(name = "s1")
    var statusLine1: String? = null
    @Json(name = "s2")
    var statusLine2: String? = null
    @Json(name = "tk")
    var ticker: String? = null
    @Json(name = "t")
    var time: String? = null

    /**
     * Set once when the object is built, by choosing between the dark and light highlight colors
     * through Util.selectByThemeId.
     */
    val highlightColor: Int = Util.selectByThemeId(R.color.game_status_highlight_dark, R.color.game_status_highlight_light)
    /**
     * The constant goes first, so a null flag gives false; matching is exact, so half matches but
     * Half does not.
     */
    val isHalftime: Boolean
        get() = FLAG_HALFTIME == flag
    val isPregame: Boolean
        get() = FLAG_PREGAME == flag
    val isPregameOrWarmup: Boolean
        get() = isPregame || isWarmup
    val isWarmup: Boolean
        get() = FLAG_WARMUP == flag

    companion object {
        const val FLAG_HALFTIME = "half"
        const val FLAG_PREGAME = "pre"
        const val FLAG_WARMUP = "warm"
    }
}
