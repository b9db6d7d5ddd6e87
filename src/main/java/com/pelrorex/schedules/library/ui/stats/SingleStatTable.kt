/*
 * A RecyclerView that shows one stats table in one of three shapes: ranked top stats, column-based
 * stat rows, or grouped label/value pairs. Each setter rebuilds the shared items list from model
 * rows, wraps header rows in sticky-header types, and then calls notifyDataSetChanged. The inner
 * adapter reads that same list, picking a header or row layout from isHeader and choosing a bind
 * call by item class. The StickyLayoutManager's handler also returns the list, so headers stay
 * pinned while scrolling. The adapter and layout manager are attached only in onFinishInflate, so
 * setters called earlier just replace the list.
 */
package com.pelrorex.schedules.library.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.pelrorex.schedules.library.model.stats.StatRow
import com.pelrorex.schedules.library.model.stats.TopStat
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.decor.SectionDividerDecoration
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class SingleStatTable : RecyclerView, AppNotification.StatsListener {
    /**
     * Column count passed to StatRow binds; only setRows sets it, so it stays 0 for the other
     * shapes.
     */
    private var columns: Int = 0

    /**
     * Read by both the adapter and the sticky handler; setters swap in a new list instead of
     * changing this one.
     */
    private var items: List<StatListItem> = emptyList()

    /**
     * Passed to every TopStat bind; only setTopStats sets it.
     */
    private var category: String = ""

    /**
     * Rebinds every visible row; does nothing while the adapter is still null, before inflation
     * finishes.
     */
    override fun onStatsUpdated() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * The result decides the view type: true gives 1 (header layout) and false gives 0 (row
     * layout).
     */
    interface StatListItem {
        fun isHeader(): Boolean
    }

    /**
     * Wraps a TopStat whose isHeader is true, so the sticky layout manager can pin it.
     */
    class TopStatHeader(val topStat: TopStat) : StatListItem , StickyHeader {
        override fun isHeader(): Boolean {
            return true
        }
    }

    class StatRowHeader(val statRow: StatRow) : StatListItem, StickyHeader {
        override fun isHeader(): Boolean {
            return true
        }
    }

    /**
     * A single label/value cell built by setGroupedRows; it is never a header.
     */
    class StatValueItem(val label: String, val value: String, val rank: Int) : StatListItem {
        override fun isHeader(): Boolean {
            return false
        }
    }

    class CategoryHeader(val label: String) : StatListItem, StickyHeader {
        override fun isHeader(): Boolean {
            return true
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun onFinishInflate() {
        super.onFinishInflate()
        adapter = StatAdapter()
        // The handler reads the items property on each call, so it sees lists that the setters
        // swap in later.
        layoutManager = StickyLayoutManager(context, object : StickyHeaderHandler {
            override fun getAdapterData(): List<StatListItem> {
                return items
            }
        })
        addItemDecoration(SectionDividerDecoration(context))
    }

    fun setTopStats(topStats: List<TopStat>, category: String) {
        val newItems = mutableListOf<StatListItem>()
        for (r in topStats) {
            if (r.isHeader()) {
                newItems.add(TopStatHeader(r))
            } else {
                // TopStat is added directly, so it must itself implement StatListItem for this list
                // to compile.
                newItems.add(r)
            }
        }
        items = newItems
        this.category = category
        adapter?.notifyDataSetChanged()
    }

    fun setRows(rows: List<StatRow>, columnCount: Int) {
        val newItems = mutableListOf<StatListItem>()
        for (r in rows) {
            if (r.isHeader()) {
                newItems.add(StatRowHeader(r))
            } else {
                // StatRow is added directly, so, like TopStat, it must implement StatListItem.
                newItems.add(r)
            }
        }
        items = newItems
        columns = columnCount
        adapter?.notifyDataSetChanged()
    }

    // Rows come in header/value pairs; each matching pair becomes a category header
    // followed by one labelled item per column.
    fun setGroupedRows(rows: List<StatRow>) {
        val newItems = mutableListOf<StatListItem>()

        // Walks the rows in pairs; with 5 rows, i is 0, 2 and 4, and the unpaired row at index 4
        // is skipped by the check below.
        for (i in rows.indices step 2) {
            if (i + 1 >= rows.size) continue
            val headerRow = rows[i]
            val valueRow = rows[i + 1]

            // Pairs out of header/value order or with unequal sizes add nothing; if headers and
            // values are both null, null == null passes and only the category header is added.
            if (headerRow.isHeader() && !valueRow.isHeader() && headerRow.headers?.size == valueRow.values?.size) {
                // A null or blank category falls back to "Stat".
                newItems.add(CategoryHeader(headerRow.category?.ifBlank { "Stat" } ?: "Stat"))

                val count = headerRow.headers?.size ?: 0
                for (j in 0 until count) {
                    val header = headerRow.headers?.get(j)?.longLabel ?: ""
                    val value = valueRow.values?.get(j) ?: ""
                    // When the ranks list is null, the rank defaults to 0.
                    val rank = valueRow.ranks?.get(j) ?: 0
                    newItems.add(StatValueItem(header, value, rank))
                }
            }
        }

        items = newItems
        adapter?.notifyDataSetChanged()
    }

    inner class StatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return if (items[position].isHeader()) 1 else 0
        }

        inner class StatViewHolder(
            private val parent: ViewGroup,
            layoutRes: Int,
            view: View
        ) :
            RecyclerView.ViewHolder(view)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            val item = items[position]

            /**
             * Branches test the item class; a failed as? cast skips binding without error.
             */
            if (item is TopStat) {
                (holder.itemView as? SingleStatRowView)?.bindTopStatWithClick(item, category)
            } else if (item is TopStatHeader) {
                (holder.itemView as? SingleStatHeaderRow)?.bindTopStatHeader(item.topStat, category)
            } else if (item is StatRow) {
                (holder.itemView as? SingleStatRowView)?.bindStat(item, columns, position)
            } else if (item is StatRowHeader) {
                (holder.itemView as? SingleStatHeaderRow)?.bindStatHeader(item.statRow, columns)
            } else if (item is StatValueItem) {
                (holder.itemView as? SingleStatRowView)?.bindLabeledStat(
                    item.label,
                    item.value,
                    item.rank
                )
            } else if (item is CategoryHeader) {
                (holder.itemView as? SingleStatHeaderRow)?.bindCategory(item.label)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder {
            // Type 0 inflates the row layout; any other type inflates the header layout.
            val layout = if (viewType == 0) {
                R.layout.view_single_stat_row
            } else {
                R.layout.view_single_stat_header_row
            }
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return StatViewHolder(parent, layoutRes = layout, view)
        }
    }
}
