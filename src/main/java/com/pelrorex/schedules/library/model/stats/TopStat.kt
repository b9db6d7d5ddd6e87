/*
 * Pairs a StatRow with a stat index and rank for a single-stat list, taking its header status from
 * the row.
 */
package com.pelrorex.schedules.library.model.stats

import com.pelrorex.schedules.library.ui.stats.SingleStatTable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopStat(
        val row: StatRow,
        val statIndex: Int,
        val rank: Int)
    : SingleStatTable.StatListItem {
    override fun isHeader() = row.isHeader
}
