package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.peristence.DivisionDataSource
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * collegeDivision holds a CollegeDivision key; it is null for a professional league.
 */
@JsonClass(generateAdapter = true)
data class Conference(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "n") val name: String = "",
    @Json(name = "sn") val shortName: String = "",
    @Json(name = "cd") val collegeDivision: String? = null
) {
    /**
     * Kept out of serialization and filled from the division table on first access.
     */
    @Transient
    var _divisions: List<Division>? = null

    /**
     * Cached after the first read, even when empty. copy() starts uncached, since _divisions is
     * outside the constructor.
     */
    val divisions: List<Division>
        get() = _divisions ?: DivisionDataSource.getDivisionsByConference(id).also { _divisions = it }
}
