package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.NewsItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * News for the favourite teams ("team") and for the whole league ("league").
 */
@JsonClass(generateAdapter = true)
data class NewsResponse(
        @Json(name = "team") val team: List<NewsItem>? = null,
        @Json(name = "league") val league: List<NewsItem>? = null
)
