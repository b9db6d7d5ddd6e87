/*
 * A RecyclerView of comparison rows that mixes header and regular rows. It also keeps a sticky
 * copy of the leading header laid over the list in its FrameLayout parent. onFinishInflate sets up
 * the layout manager, adapter and spacing, and onAttachedToWindow adds the overlay header. setRows
 * replaces the list and shows the overlay only when the first row is a header. The adapter reads
 * the rows field directly, so new rows must go through setRows for the adapter to be notified.
 */
package com.pelrorex.schedules.library.ui.stats.comparison

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.helpers.inflateAndAdd
import com.pelrorex.schedules.library.model.ComparisonRow
import com.pelrorex.schedules.library.ui.decor.EdgeSpacingDecoration
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class ComparisonTable : RecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var headerRow: ComparisonHeaderRowView? = null

    private var rows: List<ComparisonRow> = emptyList()

    override fun onFinishInflate() {
        super.onFinishInflate()
        val adapter = RowAdapter()

        layoutManager = LinearLayoutManager(context)
        this.adapter = adapter
        addItemDecoration(EdgeSpacingDecoration(0, ScreenMetrics.dpToPx(10)))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attached again to the same parent, the table keeps the header it added there.
        if (headerRow != null && headerRow?.parent == parent) return
        // Only a FrameLayout parent can overlay the header. In any other parent headerRow stays
        // null, and setRows skips the overlay through its null-safe calls.
        val parentLayout = parent as? FrameLayout
        if (parentLayout != null) {
            // Sticky copy of the header row, overlaid on top of the list in the parent
            headerRow = LayoutInflater.from(context)
                .inflateAndAdd<ComparisonHeaderRowView>(R.layout.view_comparison_header_row, parentLayout)
            // Stays hidden until setRows finds a header as the first row.
            headerRow?.visibility = View.GONE
        } else {
            Log.w(TAG, "ComparisonTable parent isn't a FrameLayout, top header will not be sticky")
        }
    }

    fun setRows(rows: List<ComparisonRow>) {
        this.rows = rows
        // The whole list is replaced, so the adapter refreshes everything rather than individual
        // items.
        adapter?.notifyDataSetChanged()
        val firstRow = rows.firstOrNull()
        // An empty list or a first row that is not a header hides the overlay. Otherwise the
        // overlay is bound to the first row with isFirst true, so it has no top margin.
        if (firstRow != null && firstRow.isHeaderRow) {
            headerRow?.run {
                visibility = View.VISIBLE
                bind(rows.first(), true)
            }
        } else {
            headerRow?.visibility = View.GONE
        }
    }

    inner class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Picks the bind call by the inflated view's class. A header at position 0 gets no top
         * margin, and later headers get 14dp.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as? ComparisonRowView)?.bind(rows[position])
                ?: (holder.itemView as? ComparisonHeaderRowView)?.bind(rows[position], position == 0)
        }

        override fun getItemCount() = rows.count()

        // 1 = header row, 0 = regular row
        override fun getItemViewType(position: Int) = rows[position].run {
            if (isHeaderRow) {
                1
            } else {
                0
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any view type other than 1 falls back to the regular row layout.
            val layoutId = if (viewType != 1) {
                R.layout.view_comparison_row
            } else {
                R.layout.view_comparison_header_row
            }
            // The anonymous holder keeps no fields, because binding looks up views through the row
            // view itself.
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            ) {}
        }

    }

    companion object {
        private const val TAG = "ComparisonTable"
    }
}
