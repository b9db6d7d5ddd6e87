package com.pelrorex.schedules.library.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.pelrorex.schedules.library.helpers.inflateAndAdd
import com.pelrorex.schedules.library.model.PlayerStatRow
import com.pelrorex.schedules.library.model.stats.StatRow
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import kotlin.math.roundToInt

class StatsScrollingDataRowView : LinearLayout {
    // Whether the columns currently use the fixed width defined in dimens
    // or share the row width evenly
    private var fixedWidthColumns = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun bindPlayerRow(row: PlayerStatRow, forceAllColumns: Boolean) {
        // Null values are treated as an empty row, which removes every existing cell.
        setValues(row.values ?: emptyList(), forceAllColumns)
    }

    fun bindRow(row: StatRow, forceAllColumns: Boolean) {
        setValues(row.values ?: emptyList(), forceAllColumns)
    }

    private fun setValues(values: List<String>, forceAllColumns: Boolean) {
        for (i in values.indices) {
            val textView = getCell(i)
            textView.text = values[i]

            // If we need to update the layout width for the cell
            if (fixedWidthColumns != forceAllColumns) {
                textView.layoutParams = if (forceAllColumns) {
                    // In fixed mode each cell takes the dimension resource, rounded to whole
                    // pixels. In the other mode the cells get weight 1 and width 0, so they share
                    // the row evenly.
                    LayoutParams(resources.getDimension(R.dimen.stats_scrolling_col_width).roundToInt(), LayoutParams.MATCH_PARENT)
                } else {
                    LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                }
            }
        }
        fixedWidthColumns = forceAllColumns
        // Remove cells left over from a previous row with more values
        if (childCount > values.size) {
            // This trims from the end: 7 existing cells with 5 values removes the 2 cells at
            // indices 5 and 6.
            removeViews(values.size, childCount - values.size)
        }
    }

    private fun getCell(i: Int): TextView {
        // Try to reuse a cell that's already inflated
        var cell: TextView? = getChildAt(i) as? TextView
        // Otherwise inflate the cell
        if (cell == null) {
            val inflater = LayoutInflater.from(context)
            cell = inflater.inflateAndAdd<TextView>(R.layout.view_stats_scrollable_cell, this)
        }
        return cell
    }

}
