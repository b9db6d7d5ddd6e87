/*
 * Renders a standings section header as a row of text cells: a blank rank cell, a label cell
 * holding the first value, then one cell per remaining value. Cells are reused across binds, and
 * any left over from a longer row are removed.
 */
package com.pelrorex.schedules.library.ui.standings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.inflateAndAdd
import com.pelrorex.schedules.library.model.StandingsRow
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class StandingsHeaderRowView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Reuses the child at this index when it is a TextView; otherwise inflates a header cell and
     * adds it to this row.
     */
    private fun cellAt(index: Int): TextView = getChildAt(index) as? TextView
            ?: LayoutInflater.from(context).inflateAndAdd<TextView>(R.layout.view_standings_header_cell, this)

    fun bindRow(row: StandingsRow, showRank: Boolean) {
        val values = row.values ?: emptyList()
        val rankCell = findViewById<AppCompatTextView>(ViewIds.rankCell)
        rankCell.text = " "
        if (!values.isEmpty()) {
            findViewById<AppCompatTextView>(ViewIds.labelCell).text = values[0]
        }
        // Value i goes to child i + 1, after the rank and label cells; for values ["East", "W",
        // "L"], children 2 and 3 get "W" and "L". The range is empty when there are fewer than two
        // values.
        for (i in 1..(values.size - 1)) {
            cellAt(i + 1).text = values[i]
        }
        // Drops cells left over from a previous row that had more values, keeping exactly
        // values.size + 1 children, and never fewer than the rank and label cells.
        val kept = maxOf(values.size, 1) + 1
        if (childCount > kept) {
            removeViews(kept, childCount - kept)
        }
        rankCell.visibility = if (showRank) View.VISIBLE else View.GONE
    }
}
