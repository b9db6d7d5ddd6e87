/*
 * Holds one standings table, read from the short JSON keys t, hr and r.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Standings (
    @Json(name = "t")
    val title: String,
    @Json(name = "hr")
    val hasRanks: Boolean?,
    @Json(name = "r")
    val rows: List<StandingsRow>?
) {
    /**
     * Keeps only positive conference ids, duplicates included; rows with ids [3, null, 0, 3] give
     * [3, 3], and null rows give an empty list.
     */
    fun getAllConferenceIds() = rows?.filter { it.conferenceId != null && it.conferenceId > 0 }?.map {
        it.conferenceId ?: 0
    } ?: emptyList()
}
