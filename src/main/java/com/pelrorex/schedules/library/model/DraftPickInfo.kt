/*
 * Optional picture and text of a draft pick, carried in DraftPick.info; any field may be null.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DraftPickInfo(
    @Json(name = "pictureUrl") val pictureUrl: String? = null,
    @Json(name = "summary") val summary: String? = null,
    @Json(name = "analysis") val analysis: String? = null
)
