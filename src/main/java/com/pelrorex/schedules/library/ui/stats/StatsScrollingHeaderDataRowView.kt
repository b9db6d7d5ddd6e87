/*
 * Shows a row's string values as TextView cells inside the LinearLayout found by
 * ViewIds.dataLayout. Both bind methods turn their row into strings and pass them to fillCells.
 * fillCells reuses the cell already at each position, inflates a new one when a position has none,
 * and trims the extra cells at the end. The fixedWidth field keeps the width mode between binds,
 * so layout params are replaced only when that mode changes.
 */
package com.pelrorex.schedules.library.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.inflateAndAdd
import com.pelrorex.schedules.library.model.PlayerStatRow
import com.pelrorex.schedules.library.model.stats.StatRow
import com.pelrorex.schedules.library.ui.decor.RowBindable
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import kotlin.math.roundToInt

class StatsScrollingHeaderDataRowView : FrameLayout, RowBindable {

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle)

    // reuses an existing cell at the index or inflates a new one into the data layout
    private fun getOrCreateCell(index: Int): TextView {
        val existingCell = findViewById<LinearLayout>(ViewIds.dataLayout).getChildAt(index) as? TextView
        if (existingCell != null) {
            return existingCell
        } else {
            val newCell = LayoutInflater.from(context)
                .inflateAndAdd<TextView>(R.layout.view_stats_scrollable_header_cell, findViewById(ViewIds.dataLayout))
            return newCell
        }
    }

    // true -> fixed width cells, false -> equal width
    private var fixedWidth = true

    override fun bindPlayerStatRow(row: PlayerStatRow, fixed: Boolean) {
        // A null values list is treated as empty, so every existing cell is removed.
        val values = row.values ?: emptyList()
        // startAt 1 skips the first value, so ["Name","12","3"] puts "12" in cell 0 and "3" in
        // cell 1.
        fillCells(values, fixed, 1)
    }

    override fun bindStatRow(row: StatRow, fixed: Boolean) {
        // A header with no short label still gets an empty cell, which keeps later columns in
        // their places.
        val values = row.headers?.map { it.shortLabel ?: "" } ?: emptyList()
        fillCells(values, fixed, 0)
    }

    private fun fillCells(values: List<String>, fixed: Boolean, startAt: Int) {
        for (i in startAt until values.size) {
            val cell = getOrCreateCell(i-startAt)
            cell.text = values[i]

            if (fixedWidth != fixed) {
                cell.layoutParams = if (fixed) {
                    // The dimension is rounded to whole pixels, for example 48.6 becomes 49.
                    LinearLayout.LayoutParams(
                        resources.getDimension(R.dimen.stats_scrolling_col_width).roundToInt(),
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                } else {
                    // Width 0 with weight 1 splits the row width equally among the cells.
                    LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1f
                    )
                }
            }
        }
        // The mode is recorded after the pass, so every cell of the row gets the new params.
        fixedWidth = fixed

        // remove previous cells if less cells now; a row with no value past startAt needs none
        val needed = maxOf(values.size - startAt, 0)
        // For example, with 5 children and 3 needed, this removes 2 views starting at index 3.
        if (findViewById<LinearLayout>(ViewIds.dataLayout).childCount > needed) {
            findViewById<LinearLayout>(ViewIds.dataLayout).removeViews(
                needed,
                findViewById<LinearLayout>(ViewIds.dataLayout).childCount - needed
            )
        }
    }
}
