package com.pelrorex.schedules.library.ui.decor

import com.pelrorex.schedules.library.model.PlayerStatRow
import com.pelrorex.schedules.library.model.stats.StatRow

/**
 * A header row of a stats list; SectionDividerDecoration starts a new section above each one.
 */
interface RowBindable {
    /**
     * Both binds do nothing by default, so an implementer overrides only the row kind it displays.
     */
    fun bindPlayerStatRow(row: PlayerStatRow, fixed: Boolean) {}

    fun bindStatRow(row: StatRow, fixed: Boolean) {}
}
