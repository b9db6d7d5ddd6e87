/*
 * Holds one news entry whose six optional fields all default to null; the annotation asks Moshi
 * for a generated adapter, and each @Json name gives the JSON key.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

@JsonClass(generateAdapter = true)
data class NewsItem(
    @Json(name = "img")     val img: String? = null,
    @Json(name = "title")   val title: String? = null,
    @Json(name = "summary") val summary: String? = null,
    @Json(name = "link")    val link: String? = null,
    @Json(name = "by")      val by: String? = null,
    @Json(name = "date")    val date: DateTime? = null
)
