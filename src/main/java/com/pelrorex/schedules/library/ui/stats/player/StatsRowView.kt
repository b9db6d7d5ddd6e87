/*
 * Binds one player's row of a stats table: the player's label goes into a label cell, and each
 * stat value goes into a child text view placed after it. Cells are reused when present, inflated
 * when missing and removed when surplus, so a recycled row matches the length of the new data.
 */
package com.pelrorex.schedules.library.ui.stats.player

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.inflateAndAdd
import com.pelrorex.schedules.library.model.PlayerStatRow
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class StatsRowView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Values are placed starting at child index 1, so child 0 is never used as a value cell.
     */
    private val valueOffset = 1;

    /**
     * Returns the existing child when it is a TextView; otherwise it inflates a stats cell and
     * appends it to this layout.
     */
    private fun cellAt(i: Int): TextView {
        val view = getChildAt(i) as? TextView
        return view ?: LayoutInflater.from(context).inflateAndAdd(R.layout.view_stats_cell, this) as TextView
    }

    fun bindRow(row: PlayerStatRow) {
        // Shows an empty label when the row has no player or the player has no table label.
        findViewById<AppCompatTextView>(ViewIds.labelCell).text = row.player?.labelForTable ?: ""

        val values = row.values ?: emptyList<String>()
        for (i in values.indices) {
            cellAt(valueOffset + i).text = values[i]
        }
        // Keeps exactly one child per value plus the offset. For example, 3 values keep 4
        // children, so 6 children lose 2 views starting at index 4.
        if (childCount > values.size + valueOffset)
            removeViews(values.size + valueOffset, childCount - (values.size + valueOffset))
    }
}
