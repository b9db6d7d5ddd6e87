package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One row of a team comparison table (matchup preview, game stats). homeAdvantage is null when
 * neither side leads; percents are each side's share, 0..1, for the bars.
 */
@JsonClass(generateAdapter = true)
data class ComparisonRow(
    @Json(name = "l") val label: String? = null,
    @Json(name = "v") val values: HomeAwayValues? = null,
    @Json(name = "ha") val homeAdvantage: Boolean? = null,
    @Json(name = "p") val percents: HomeAwayPercents? = null,
    @Json(name = "rt") val rowType: String? = null
) {

    /**
     * Any other rowType, null included, is a normal row.
     */
    val isHeaderRow: Boolean
        get() = rowType == ROW_TYPE_HEADER

    val isSecondaryRow: Boolean
        get() = rowType == ROW_TYPE_SECONDARY

    /**
     * Matching is exact and case-sensitive, so "H" is neither a header nor a secondary row.
     */
    companion object {
        private const val ROW_TYPE_HEADER = "h"
        private const val ROW_TYPE_SECONDARY = "s"
    }
}
