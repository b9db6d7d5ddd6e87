package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The two rankings, each a list of (team, rank); either may be missing.
 */
@JsonClass(generateAdapter = true)
data class Polls(
    @Json(name = "ap") val ap: List<Rank>? = null,
    @Json(name = "cfp") val cfp: List<Rank>? = null
) {

    val hasCFP: Boolean
        get() = !cfp.isNullOrEmpty()

    /**
     * The CFP rank when that poll is out, else the AP rank; null when the team is unranked.
     */
    fun rankFor(team: Team?): Int? {
        if (team == null) return null
        // An empty CFP list counts as not out, so the AP poll is used.
        val ranks = if (hasCFP) cfp else ap
        // A team missing from the chosen poll is unranked, even when the other poll lists it.
        return ranks?.firstOrNull { it.teamId == team.id }?.rank
    }

    /**
     * Ids of every team ranked in either poll, comma separated, or null when none is.
     */
    fun getAllPollIdsToString(): String? {
        // distinct drops teams ranked in both polls, e.g. AP [3, 5] and CFP [5, 9] give "3,5,9".
        val ids = ((ap ?: emptyList()) + (cfp ?: emptyList())).map { it.teamId }.distinct()
        return if (ids.isEmpty()) null else ids.joinToString(",")
    }

    companion object {
        /**
         * Builds Polls from the server's map, keyed by Poll.key ("ap", "cfp").
         */
        fun parse(pollMap: Map<String, List<Rank>>): Polls =
            Polls(ap = pollMap[Poll.AP.key], cfp = pollMap[Poll.CFP.key])
    }
}
