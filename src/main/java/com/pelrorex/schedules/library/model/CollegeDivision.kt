package com.pelrorex.schedules.library.model

/**
 * A college game filter stores the ordinal; key is the value of the conference table's
 * college_division column.
 */
enum class CollegeDivision(val key: String, val label: String) {
    /**
     * Filters store the ordinal, so add constants only at the end.
     */
    FBS("fbs", "FBS"),
    FCS("fcs", "FCS")
}
