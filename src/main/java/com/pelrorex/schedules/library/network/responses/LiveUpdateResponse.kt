package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.Game
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * /req/live: the games in progress, without plays, boxscore or preview, plus the records.
 */
@JsonClass(generateAdapter = true)
data class LiveUpdateResponse(
        @Json(name = "games") val games: List<Game>? = null
) : AbstractRecordsResponse()
