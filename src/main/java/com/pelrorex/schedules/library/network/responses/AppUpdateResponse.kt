/*
 * Models the app update reply as an immutable data class that also inherits the records, status
 * and server time fields of AbstractRecordsResponse. Each constructor property has a default, so a
 * key missing from the JSON keeps false, empty or null. Waterfalls is the only collection that
 * defaults to an empty map rather than null.
 */
package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.AdKey
import com.pelrorex.schedules.library.model.AlertInfo
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.League
import com.pelrorex.schedules.library.model.Rank
import com.pelrorex.schedules.library.model.Standings
import com.pelrorex.schedules.library.model.Team
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter has Moshi's code generator build this class's JSON adapter at compile time
 * rather than by reflection.
 */
@JsonClass(generateAdapter = true)
data class AppUpdateResponse(
        @Json(name = "h") val showHiddenFeatures: Boolean = false,
        @Json(name = "p") val showPlayerPics: Boolean = false,
        @Json(name = "s") val season: String = "",
        @Json(name = "t") val defaultTab: String? = null,
        @Json(name = "leagues") val leagues: List<League>? = null,
        @Json(name = "teams") val teams: List<Team>? = null,
        @Json(name = "games") val games: List<Game>? = null,
        @Json(name = "wf") val waterfalls: Map<Int, List<String>> = emptyMap(),
        @Json(name = "rg") val gameIdsToRemove: List<Int>? = null,
        @Json(name = "st") val standings: List<Standings>? = null,
        @Json(name = "pl") val polls: Map<String, List<Rank>>? = null,
        @Json(name = "su") val showUpgrade: Boolean = false,
        @Json(name = "ak") val adKeys: Map<String, AdKey>? = null,
        @Json(name = "al") val alertInfo: AlertInfo? = null
): AbstractRecordsResponse()
