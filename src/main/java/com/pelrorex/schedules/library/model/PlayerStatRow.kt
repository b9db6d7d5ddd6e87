/*
 * One row of a player stats table, usable by both StatsTable and StatsScrollingTable, pairing a
 * player with string values.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.ui.stats.StatsScrollingTable
import com.pelrorex.schedules.library.ui.stats.player.StatsTable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlayerStatRow(
    @param:Json(name = "p") val player: Player? = null,
    @param:Json(name = "v") val values: List<String>? = null,
    @param:Json(name = "c") val onCourt: Boolean? = null,
    @param:Json(name = "rt") val rowType: String? = null
) : StatsTable.Item, StatsScrollingTable.TableItem {

    /**
     * True only for rowType "h"; a null rowType is not a header.
     */
    val isHeader: Boolean
        get() = rowType == "h"
}
