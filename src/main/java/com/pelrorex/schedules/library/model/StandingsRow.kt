/*
 * Holds one standings-table row decoded from short JSON keys and shown as a StandingsTable list
 * item; every field may be null.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ui.standings.StandingsTable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StandingsRow(
        @Json(name = "t") val teamId: Int?,
        @Json(name = "c") val conferenceId: Int?,
        @Json(name = "d") val divisionId: Int?,
        @Json(name = "r") val rank: Int?,
        @Json(name = "rt") val rowType: String?,
        @Json(name = "v") val values: List<String>?
) : StandingsTable.ListItem {

    /**
     * Looked up in Sports.instance.teamsById on every read rather than stored; null when teamId is
     * null.
     */
    val team: Team?
        get() = teamId?.let { Sports.instance.teamsById.get(it) }

    val isHeaderRow: Boolean
        get() = rowType == "h"
}
