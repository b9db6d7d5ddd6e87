/*
 * Holds weather text parsed from the short JSON keys c, w and i and merges it into a single blurb.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Weather(

    @Json(name = "c") var conditions: String? = null,
    @Json(name = "w") var winds: String? = null,

    @Json(name = "i") var indoors: String? = null
) {
    val blurb: String?
        get() {
            // indoors takes priority; otherwise conditions with winds gives "Sunny, NW 10", and
            // winds without conditions gives null.
            return if (indoors != null) {
                indoors
            } else {
                if (conditions != null) {
                    if (winds != null) {
                        "$conditions, $winds"
                    } else {
                        conditions
                    }
                } else {
                    null
                }
            }
        }
}
