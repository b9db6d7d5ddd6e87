/*
 * Holds four optional ad key strings, each mapped to a one-letter JSON name and defaulting to
 * null.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdKey(
        @Json(name = "k") val appKey: String? = null,
        @Json(name = "b") val bannerKey: String? = null,
        @Json(name = "c") val bannerAltKey: String? = null,
        @Json(name = "n") val nativeKey: String? = null
)
