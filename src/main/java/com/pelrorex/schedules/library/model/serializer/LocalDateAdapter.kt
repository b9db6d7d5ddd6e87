/*
 * Moshi adapter that converts LocalDate to and from its ISO date text.
 */
package com.pelrorex.schedules.library.model.serializer

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import org.joda.time.LocalDate

/**
 * LocalDate as ISO text, e.g. "2026-11-26".
 */
class LocalDateAdapter {
    /**
     * Text that is not an ISO date makes parse throw.
     */
    @FromJson
    fun fromJson(json: String): LocalDate = LocalDate.parse(json)

    @ToJson
    fun toJson(value: LocalDate): String = value.toString()
}
