/*
 * Shows multi-stat rows in a RecyclerView with sticky headers. After inflation it builds its own
 * adapter, passes that adapter to a StickyLayoutManager, which reads the same list through
 * getAdapterData, and adds a divider whose colour follows the dark-theme setting. The adapter
 * reads this view's items list. MultiStatsHeaderItem entries get view type 1 and the header-row
 * layout, and everything else gets type 0 and the item-row layout. Binding then checks both the
 * view class and the item type.
 */
package com.pelrorex.schedules.library.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ui.decor.DividerDecoration
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class MultiStatsList : RecyclerView {

    /**
     * Starts as a one-element list holding an empty string. That string gets view type 0 and an
     * item row, but it is never bound because it is not a StatItemHolder.
     */
    private var items: List<*> = listOf("")
    private lateinit var adapter: MultiStatsAdapter

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The adapter has to exist before the StickyLayoutManager is built, because the manager takes
     * it as its header handler. Since adapter is lateinit, reading it before this runs throws.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        adapter = MultiStatsAdapter()
        setAdapter(adapter)
        layoutManager = StickyLayoutManager(context, adapter)
        addItemDecoration(DividerDecoration(if (Sports.isDarkTheme()) R.color.standings_border_dark else R.color.standings_border_light))
    }

    inner class MultiStatsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderHandler {

        override fun getAdapterData(): List<*> {
            return items
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * onCreateViewHolder treats every type other than 0 as a header, so only the header item
         * class changes the layout.
         */
        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is MultiStatsHeaderItem -> 1
                else -> 0
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemView = holder.itemView
            val item = items[position]
            // Both checks run. A pair that does not match, such as a header item in an item row,
            // binds nothing and keeps the recycled view's old text.
            if (itemView is MultiStatsRowView && item is StatItemHolder) {
                itemView.bindItem(item)
            }
            if (itemView is MultiStatsHeaderRow && item is MultiStatsHeaderItem) {
                itemView.bindItem(item)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> MultiStatsItemViewHolder(parent, LayoutInflater.from(parent.context).inflate(R.layout.view_stat_multi_item_row, parent, false))
                else -> MultiStatsHeaderViewHolder(parent, LayoutInflater.from(parent.context).inflate(R.layout.view_stat_multi_header_row, parent, false))
            }
        }

        /**
         * The holders only keep the parent and the inflated view, and add no binding logic of
         * their own.
         */
        inner class MultiStatsHeaderViewHolder(val parent: ViewGroup, itemView: View) : RecyclerView.ViewHolder(itemView)
        inner class MultiStatsItemViewHolder(val parent: ViewGroup, itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
