/*
 * Binds one header row of a stats table: the first value goes into a separate label cell, and each
 * later value goes into the matching child text view of an inner linear layout. That layout grows
 * by inflating cells and shrinks by removing extras, so a recycled view can be rebound to a row of
 * any length.
 */
package com.pelrorex.schedules.library.ui.stats.player

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.inflateAndAdd
import com.pelrorex.schedules.library.model.PlayerStatRow
import com.pelrorex.schedules.library.ui.decor.RowBindable
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class StatsHeaderRowView : FrameLayout, RowBindable {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Reuses the child at index i when it is a TextView; otherwise it inflates a header cell and
     * appends it to the end of the layout.
     */
    private fun cellAt(i: Int): TextView {
        val view = findViewById<LinearLayout>(ViewIds.layout).getChildAt(i) as? TextView
        return view ?: LayoutInflater.from(context).inflateAndAdd(R.layout.view_stats_header_cell, findViewById<LinearLayout>(ViewIds.layout)) as TextView
    }

    fun bindRow(row: PlayerStatRow) {

        val values = row.values ?: emptyList<String>()
        // With no values, the label cell is left as it was.
        if (!values.isEmpty()) {
            findViewById<AppCompatTextView>(ViewIds.labelCell).text = values[0]
        }

        // The loop runs in ascending order, so each newly inflated cell is appended right after
        // the cells already filled.
        for (i in 1 until values.size) {
            cellAt(i).text = values[i]
        }
        // Drops the cells left over from a longer row. For example, 6 children and 4 values
        // removes 2 views starting at index 4.
        if (findViewById<LinearLayout>(ViewIds.layout).childCount > values.size)
        findViewById<LinearLayout>(ViewIds.layout).removeViews(values.size, findViewById<LinearLayout>(ViewIds.layout).childCount - values.size)
    }
}
