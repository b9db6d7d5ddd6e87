package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.peristence.ConferenceDataSource
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import org.joda.time.LocalDate

@JsonClass(generateAdapter = true)
data class League(
        @Json(name = "id")
        val id: Int,

        @Json(name = "n")
        val name: String,

        /**
         * The short name of the league
         */
        @Json(name = "sn")
        val shortName: String,

        @Json(name = "s")
        val season: String,

        /**
         * The sport of the league
         */
        @Json(name = "sp")
        val sport: Sport,

        /**
         * The first day that the pre-season starts
         */
        @Json(name = "pre")
        val preSeasonStart: LocalDate,
        /**
         * The first day that the regular season starts
         */
        @Json(name = "reg")
        val regularSeasonStart: LocalDate,
        /**
         * The first day that the post-season starts.
         */
        @Json(name = "psts")
        val postSeasonStart: LocalDate,
        /**
         * The last day that the post-season runs.
         */
        @Json(name = "pste")
        val postSeasonEnd: LocalDate
) {
        /**
         * Transient keeps the cached list out of serialization, and it is filled on first access.
         */
        @Transient
        var _conferences: List<Conference>? = null

        val conferences: List<Conference>
                get() {
                        // A null from the data source is not cached, so each later read queries
                        // again and returns an empty list until data exists.
                        return _conferences ?: run {
                                _conferences = ConferenceDataSource.instance.getAll()
                                _conferences ?: emptyList()
                        }
                }
}
