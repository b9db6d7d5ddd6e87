package com.pelrorex.schedules.library.model.serializer

import com.pelrorex.schedules.library.utils.Util
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * DateTime as ISO-8601 text, e.g. "2026-11-26T20:20:00.000Z". Read into the app time zone, so
 * toLocalDate gives the local day; written in UTC.
 */
class DateTimeAdapter {
    @FromJson
    fun fromJson(json: String): DateTime = DateTime(json, Util.getDateTimeZone())

    @ToJson
    fun toJson(value: DateTime): String = value.withZone(DateTimeZone.UTC).toString()
}
