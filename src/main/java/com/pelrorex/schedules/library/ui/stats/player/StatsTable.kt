/*
 * Renders a list of stats rows as a RecyclerView whose header items stay pinned at the top while
 * scrolling. After inflation it installs a sticky layout manager, its own adapter and a section
 * divider decoration. Both the adapter and the sticky header handler read the same items list. The
 * adapter maps each item to one of two view types, inflates either a header row layout or a player
 * row layout, and hands the item to that view's bindRow.
 */
package com.pelrorex.schedules.library.ui.stats.player

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.pelrorex.schedules.library.model.PlayerStatRow
import com.pelrorex.schedules.library.ui.decor.SectionDividerDecoration
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class StatsTable : RecyclerView {
    /**
     * Only the inflation constructors exist, so this view is meant to be created from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Every entry must be either a HeaderItem or a PlayerStatRow, because binding casts each
     * non-header item to PlayerStatRow.
     */
    var items : List<Item> = emptyList()

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The handler lambda reads the items property each time it is called, so it always sees
        // the list currently assigned.
        layoutManager = StickyLayoutManager(context, StickyHeaderHandler { items });
        adapter = Adapter()
        addItemDecoration(SectionDividerDecoration(context))
    }

    inner class Adapter : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // View type 1 is produced only for HeaderItem by getItemViewType; every other type
            // gets the plain row layout.
            val layoutId = if (viewType == 1) R.layout.view_stats_header_row else R.layout.view_stats_row
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // inflated view.
            return object : ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false)) {

            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * These codes must stay in step with the layout choice in onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            val item = items[position]
            if (item is HeaderItem) {
                return 1
            }
            else {
                return 0
            }
        }

        /**
         * The safe casts skip binding without error if the inflated root is not the expected row
         * view class.
         */
        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            val item = items[i]
            if (item is HeaderItem) {
                (holder.itemView as? StatsHeaderRowView)?.bindRow(item.row)
            }
            else {
                (holder.itemView as? StatsRowView)?.bindRow(item as PlayerStatRow)
            }
        }

    }

    /**
     * Common type for table entries, so headers and player rows can share one list.
     */
    interface Item

    /**
     * Marker that makes StickyLayoutManager pin this row; row is the header row it shows.
     */
    class HeaderItem(val row: PlayerStatRow) : Item, StickyHeader
}
