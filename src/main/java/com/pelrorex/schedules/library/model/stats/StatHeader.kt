/*
 * Describes one stat column header decoded from short JSON keys.
 */
package com.pelrorex.schedules.library.model.stats

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatHeader (
    @Json(name = "s")
    val shortLabel: String? = null,
    @Json(name = "l")
    val longLabel: String? = null,
    @Json(name = "o")
    val order: Int? = null,
    @Json(name = "ls")
    val leaderStat: Int? = null
) {
    /**
     * Only the value 1 counts as true; null, 0 or any other number gives false, and isLeaderStat
     * follows the same rule.
     */
    val isDescending: Boolean get() = order == 1
    val isLeaderStat get() = leaderStat == 1
}
