/*
 * Represents a row in a stats table. A row is either a header row carrying column headers or a
 * data row with values tied to a player or a team. Team lookup goes through the shared map in
 * Sports. The row implements the item types of both stats table classes.
 */
package com.pelrorex.schedules.library.model.stats

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Player
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.ui.stats.SingleStatTable
import com.pelrorex.schedules.library.ui.stats.StatsScrollingTable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatRow(
    @Json(name = "c")
    val category: String? = null,
    @Json(name = "h")
    val headers: List<StatHeader>? = null,
    @Json(name = "v")
    val values: List<String>? = null,
    @Json(name = "p")
    val player: Player? = null,
    @Json(name = "t")
    val teamId: Int? = null,
    @Json(name = "s")
    val leaderResultsToShow: Int? = null,
    @Json(name = "r")
    val ranks: List<Int>? = null
) : SingleStatTable.StatListItem, StatsScrollingTable.TableItem {
    val team: Team?
        get() {
            // Looks the team up on every access and gives null when teamId is null or not in
            // teamsById.
            return teamId?.let { Sports.instance.teamsById.get(it) }
        }
    val isPlayerStat: Boolean
        get() {
            return player != null
        }
    val isTeamStat: Boolean get() = teamId != null

    /**
     * A row counts as a header only when headers is non-null and has at least one entry.
     */
    override fun isHeader() = !headers.isNullOrEmpty()
    /**
     * Property form of isHeader(); the JvmName stops its getter from clashing with the function's
     * JVM signature.
     */
    @get:JvmName("isHeaderValue") val isHeader get() = isHeader()
}
