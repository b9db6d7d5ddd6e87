/*
 * Fills a three-row linescore table (a header row, an away row and a home row) with one cell per
 * column. Each populate pass reuses the cell already at each position in a row and inflates a new
 * one only when that slot is empty or holds another view type.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.inflateAndAdd
import com.pelrorex.schedules.library.model.LinescoreColumn
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class LinescoreTable : TableLayout {
    private var viewCache: HashMap<Int, View>? = null

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    /**
     * Column i binds its label, away value and home value into cell i of the three rows; all rows
     * must exist (!!). Cells past columns.size are left with their old contents.
     */
    fun populateColumns(columns: List<LinescoreColumn>) {
        columns.forEachIndexed { index, column ->
            val headerCell: LinescoreCell = getOrCreateCell(findCachedView<TableRow>(ViewIds.headerRow)!!, index)
            headerCell.bind(column.label, column)
            val awayCell: LinescoreCell = getOrCreateCell(findCachedView<TableRow>(ViewIds.awayRow)!!, index)
            awayCell.bind(column.values?.away, column)
            val homeCell: LinescoreCell = getOrCreateCell(findCachedView<TableRow>(ViewIds.homeRow)!!, index)
            homeCell.bind(column.values?.home, column)
        }
    }

    /**
     * getChildAt returns null past the end of the row. Since inflateAndAdd is given the row, a new
     * cell is expected to join the row's end; for example, a row of 3 cells asked for index 3 gets
     * its fourth cell there.
     */
    private fun getOrCreateCell(group: ViewGroup, colIndex: Int): LinescoreCell {
        var cell = group.getChildAt(colIndex)
        if (cell is LinescoreCell) {
            return cell
        }
        val inflater = LayoutInflater.from(context)
        return inflater.inflateAndAdd(R.layout.view_linescore_cell, group) as LinescoreCell
    }

    /**
     * Null lookups are not stored, and the cast to T is unchecked.
     */
    fun <T : View> findCachedView(id: Int): T? {
        val map = viewCache ?: HashMap<Int, View>()
        viewCache = map
        return (map[id] ?: findViewById<T>(id)?.also { map[id] = it }) as T?
    }
}
