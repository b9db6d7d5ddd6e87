/*
 * A division of a conference, linked by conferenceId. Every field has a default, so {} reads as
 * Division(0, "", "", "", 0).
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Division(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "n") val name: String = "",
    @Json(name = "sn") val shortName: String = "",
    @Json(name = "dn") val displayName: String = "",
    @Json(name = "cid") val conferenceId: Int = 0
)
