/*
 * Fills the header's two text cells from one of three sources. Each bind method sets both cells,
 * so a recycled row keeps no text from its last use, and missing data gives an empty cell rather
 * than an error.
 */
package com.pelrorex.schedules.library.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.stats.StatRow
import com.pelrorex.schedules.library.model.stats.TopStat
import com.pelrorex.schedules.library.ui.decor.RowBindable

/**
 * Section header of a single-stat table: a title on the left and, above the value column, the
 * name of the stat the rows below show.
 */
class SingleStatHeaderRow : LinearLayout, RowBindable {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun bindTopStatHeader(topStat: TopStat, category: String) {
        findViewById<AppCompatTextView>(ViewIds.labelCell).text = category
        // Uses the long label of the header at statIndex. A null header list or an index past its
        // end gives an empty cell, e.g. statIndex 5 with four headers.
        findViewById<AppCompatTextView>(ViewIds.statCell).text = topStat.row.headers?.getOrNull(topStat.statIndex)?.longLabel ?: ""
    }

    fun bindStatHeader(statRow: StatRow, column: Int) {
        findViewById<AppCompatTextView>(ViewIds.labelCell).text = statRow.category ?: ""
        // Uses the short label, picked by the column argument rather than a stored index.
        findViewById<AppCompatTextView>(ViewIds.statCell).text = statRow.headers?.getOrNull(column)?.shortLabel ?: ""
    }

    fun bindCategory(label: String) {
        findViewById<AppCompatTextView>(ViewIds.labelCell).text = label
        // Cleared, since a plain category header has no stat column.
        findViewById<AppCompatTextView>(ViewIds.statCell).text = ""
    }
}
