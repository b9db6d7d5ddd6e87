/*
 * Holds a standings reply; "dt" must be passed to the constructor though it may be null, while
 * "st" and "pl" default to null.
 */
package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.Rank
import com.pelrorex.schedules.library.model.Standings
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StandingsResponse(
  @Json(name = "dt") val serverTime: String?,
  @Json(name = "st") val standings: List<Standings>? = null,
  @Json(name = "pl") val polls: Map<String, List<Rank>>? = null
)
