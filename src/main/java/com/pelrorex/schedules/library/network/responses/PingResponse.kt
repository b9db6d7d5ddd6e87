/*
 * Carries the server time string from key "dt", defaulting to empty.
 */
package com.pelrorex.schedules.library.network.responses

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PingResponse(
    @Json(name = "dt")
    val serverTime: String = ""
)
