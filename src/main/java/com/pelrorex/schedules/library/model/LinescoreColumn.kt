/*
 * Holds one column of a linescore read from compact JSON keys, and classifies that column by its
 * row-type code.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LinescoreColumn(
    @Json(name = "l") val label: String? = null,
    @Json(name = "v") val values: HomeAwayValues? = null,
    @Json(name = "rt") val rowType: String? = null
) {

    /**
     * A null or unrecognised rowType makes both isLabel and isBold false.
     */
    val isLabel: Boolean
        get() = rowType == ROW_TYPE_LABEL

    val isBold: Boolean
        get() = rowType == ROW_TYPE_BOLD

    companion object {
        private const val ROW_TYPE_LABEL = "l"
        private const val ROW_TYPE_BOLD = "s"
    }

}
