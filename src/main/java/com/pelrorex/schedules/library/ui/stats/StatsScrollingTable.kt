/*
 * Shows a stats table as two side-by-side RecyclerViews, a label list and a data list, that render
 * the same items list and stay vertically aligned by mirroring each other's scroll offsets.
 * setStatRows or setPlayerStatRows fills items, wrapping header rows so each list's
 * StickyLayoutManager pins them. The same call decides from the first row's column count whether
 * the data list scrolls sideways or is fixed to the screen width left after the static columns.
 * onFinishInflate wires adapters, layout managers and listeners to the views found by ViewIds.
 * indicateTableScrolls schedules a one-time sideways nudge that onDetachedFromWindow cancels.
 */
package com.pelrorex.schedules.library.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.brandongogetap.stickyheaders.exposed.StickyHeaderListener
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.PlayerStatRow
import com.pelrorex.schedules.library.model.stats.StatRow
import com.pelrorex.schedules.library.ui.decor.SectionDividerDecoration
import com.pelrorex.schedules.library.ui.global.SportsHorizontalScrollView
import com.pelrorex.schedules.library.utils.ScreenMetrics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Class to show a table of scrollable stats.
 */
class StatsScrollingTable : FrameLayout {
    /**
     * Common type of everything in items: the header wrappers and, since the row setters put plain
     * rows in unwrapped, StatRow and PlayerStatRow themselves.
     */
    interface TableItem {
    }

    // Mirrors the data list's scrolling onto the label list without re-triggering the label list's listener.
    class LabelListSyncScrollListener(private val table: StatsScrollingTable) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // The label list's own listener is detached first so its mirrored scroll does not
            // scroll the data list back and loop, then re-added so user scrolls of the label list
            // are mirrored again.
            table.findViewById<RecyclerView>(ViewIds.labelList).removeOnScrollListener(table.labelListScrollListener)
            table.findViewById<RecyclerView>(ViewIds.labelList).scrollBy(dx, dy)
            table.findViewById<RecyclerView>(ViewIds.labelList).addOnScrollListener(table.labelListScrollListener)
        }
    }

    // Mirrors the label list's scrolling onto the data list without re-triggering the data list's listener.
    class DataListSyncScrollListener(private val table: StatsScrollingTable) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Same remove, scroll, re-add order as the other listener, here keeping the data
            // list's listener quiet while it follows the label list.
            table.findViewById<RecyclerView>(ViewIds.dataList).removeOnScrollListener(table.dataListScrollListener)
            table.findViewById<RecyclerView>(ViewIds.dataList).scrollBy(dx, dy)
            table.findViewById<RecyclerView>(ViewIds.dataList).addOnScrollListener(table.dataListScrollListener)
        }
    }

    /**
     * Wraps a header StatRow so both layout managers see it as a StickyHeader and pin it while its
     * section scrolls; both adapters give it view type 1.
     */
    class StatRowItem(val row: StatRow) : TableItem, StickyHeader

    /**
     * Player counterpart of StatRowItem, built by setPlayerStatRows for header rows.
     */
    class PlayerStatRowItem(val row: PlayerStatRow) : TableItem, StickyHeader

    /**
     * Each field name says which list the listener is attached to, and its class says which list
     * it moves, so this one sits on the data list and drives the label list.
     */
    val dataListScrollListener: RecyclerView.OnScrollListener = LabelListSyncScrollListener(this)
    val labelListScrollListener: RecyclerView.OnScrollListener = DataListSyncScrollListener(this)
    /**
     * Set on the first indicateTableScrolls call and never cleared, so the nudge runs at most once
     * per table instance, even across detach and reattach.
     */
    private var indicating = false
    /**
     * Kept only so onDetachedFromWindow can cancel a nudge that is still waiting or running.
     */
    private var indicatorJob: Job? = null
    var allowScroll: Boolean = true
        set(value) {
            // Only a real change resizes the data list, so setting the same value again leaves its
            // layout params alone.
            val sizeChanged = field != value
            field = value
            if (sizeChanged) {
                val statsScrollingStaticColumnsWidthPlusMargins = resources.getDimension(
                    R.dimen.stats_scrolling_static_columns_width_plus_margins
                ).roundToInt()
                // True lets the data list be as wide as its content inside the horizontal scroll
                // view; false fixes it to the screen width minus the static columns and margins,
                // e.g. a 1080 px screen with 300 px of static columns gives 780 px.
                findViewById<RecyclerView>(ViewIds.dataList).layoutParams.width =
                    if (value) ViewGroup.LayoutParams.WRAP_CONTENT else ScreenMetrics.instance.screenWidth - statsScrollingStaticColumnsWidthPlusMargins
            }
        }
    /**
     * Shared by both adapters and both sticky header handlers; the row setters replace it whole
     * rather than changing it in place.
     */
    var items: List<TableItem> = emptyList()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Briefly nudges the table sideways once to hint that it can be scrolled.
     */
    fun indicateTableScrolls() {
        if (!indicating) {
            indicating = true
            // The scope is created here and not tied to the view, so cancelling indicatorJob on
            // detach is what stops it; the body runs on Main and each delay only suspends it.
            indicatorJob = CoroutineScope(Dispatchers.Main).launch {
                withContext(Dispatchers.Default) { delay(1000) }
                // Checked after the wait so a table that became non-scrollable meanwhile does not
                // nudge; indicating stays true, so it will not try again.
                if (!allowScroll) {
                    return@launch
                }
                // Scrolls 60 dp right, waits half a second, then returns to the start.
                findViewById<SportsHorizontalScrollView>(ViewIds.scrollView).smoothScrollTo(ScreenMetrics.instance.dpToPx(60), 0)
                withContext(Dispatchers.Default) { delay(500) }
                findViewById<SportsHorizontalScrollView>(ViewIds.scrollView).smoothScrollTo(0, 0)
            }
        }
    }

    fun setStatRows(rows: List<StatRow>) {
        // An empty list is ignored, so the previous rows and allowScroll stay as they were.
        if (rows.isEmpty()) {
            return
        }
        // More than six header columns makes the table scrollable: 7 headers gives true, while 6
        // or null headers give false, which also resizes the data list through the setter.
        allowScroll = (rows[0].headers?.size ?: 0) > 6
        // Only header rows are wrapped, making them StickyHeaders; plain rows go in as they are.
        items = rows.map {
            if (it.isHeader) {
                StatRowItem(it)
            } else {
                it
            }
        }
        // Both lists are refreshed together because they share items, and refreshing only one
        // would leave labels and values out of line.
        findViewById<RecyclerView>(ViewIds.dataList)?.adapter?.notifyDataSetChanged()
        findViewById<RecyclerView>(ViewIds.labelList)?.adapter?.notifyDataSetChanged()
    }

    override fun onDetachedFromWindow() {
        // Cancels a nudge still pending so it does not scroll a view that has left the window.
        indicatorJob?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Each RecyclerView gets its own StickyLayoutManager because a layout manager can be
        // attached to only one; both handlers return the current items, so they follow later
        // setter calls.
        val layoutManager = StickyLayoutManager(context, object : StickyHeaderHandler {
            override fun getAdapterData(): List<TableItem> {
                return items
            }
        })
        findViewById<RecyclerView>(ViewIds.dataList).layoutManager = layoutManager
        findViewById<RecyclerView>(ViewIds.dataList).adapter = DataListAdapter()
        findViewById<RecyclerView>(ViewIds.dataList).addItemDecoration(
            SectionDividerDecoration(context)
        )
        findViewById<RecyclerView>(ViewIds.dataList).addOnScrollListener(dataListScrollListener)

        findViewById<RecyclerView>(ViewIds.labelList).layoutManager = StickyLayoutManager(context, object : StickyHeaderHandler {
            override fun getAdapterData(): List<TableItem> {
                return items
            }
        })
        findViewById<RecyclerView>(ViewIds.labelList).adapter = LabelListAdapter()
        findViewById<RecyclerView>(ViewIds.labelList).addItemDecoration(
            SectionDividerDecoration(context)
        )
        findViewById<RecyclerView>(ViewIds.labelList).addOnScrollListener(labelListScrollListener)

        // Only the data list's manager gets this listener; a pinned header is sized by the same
        // rule as the allowScroll setter, using allowScroll as it is when the header attaches.
        layoutManager.setStickyHeaderListener(object : StickyHeaderListener {
            override fun headerAttached(itemView: View?, headerPosition: Int) {
                val staticColumnsWidth = resources.getDimension(R.dimen.stats_scrolling_static_columns_width_plus_margins).roundToInt()
                itemView?.layoutParams?.width =
                    if (allowScroll) {
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        (ScreenMetrics.instance.screenWidth - staticColumnsWidth)
                    }
            }

            override fun headerDetached(itemView: View?, headerPosition: Int) {
            }
        })
    }

    fun setPlayerStatRows(rows: List<PlayerStatRow>) {
        if (rows.isEmpty()) {
            return
        }
        // Same rule as setStatRows, but counting the first row's values instead of its headers:
        // more than 6 makes the table scrollable.
        allowScroll = (rows[0].values?.size ?: 0) > 6
        items = rows.map {
            if (it.isHeader) {
                PlayerStatRowItem(it)
            } else {
                it
            }
        }
        findViewById<RecyclerView>(ViewIds.dataList)?.adapter?.notifyDataSetChanged()
        findViewById<RecyclerView>(ViewIds.labelList)?.adapter?.notifyDataSetChanged()
    }

    inner class DataListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Header wrappers get type 1 and every other item 0; onCreateViewHolder picks the layout
         * from this number.
         */
        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is PlayerStatRowItem, is StatRowItem -> 1
                else -> 0
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The as? casts skip binding instead of throwing when a view is not of the expected
            // class; data rows also receive allowScroll.
            when (val item = items[position]) {
                is PlayerStatRowItem -> (holder.itemView as? StatsScrollingHeaderDataRowView)?.bindPlayerStatRow(item.row, allowScroll)
                is StatRowItem -> (holder.itemView as? StatsScrollingHeaderDataRowView)?.bindStatRow(item.row, allowScroll)
                is PlayerStatRow -> (holder.itemView as? StatsScrollingDataRowView)?.bindPlayerRow(item, allowScroll)
                is StatRow -> (holder.itemView as? StatsScrollingDataRowView)?.bindRow(item, allowScroll)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = when (viewType) {
                1 -> R.layout.view_stats_scrollable_data_header_row
                else -> R.layout.view_stats_scrollable_data_row
            }
            // Inflated against parent without attaching, so the RecyclerView adds the view itself;
            // an anonymous holder is enough because binding reads only itemView.
            val view = LayoutInflater.from(context).inflate(layout, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }
    }

    inner class LabelListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Same view-type rule as DataListAdapter, which keeps header rows at the same positions in
         * both lists.
         */
        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is PlayerStatRowItem, is StatRowItem -> 1
                else -> 0
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Unlike the data adapter, label rows are bound without allowScroll.
            when (val item = items[position]) {
                is PlayerStatRowItem -> (holder.itemView as? StatsScrollingHeaderLabelRowView)?.bindPlayerStatRow(item.row)
                is StatRowItem -> (holder.itemView as? StatsScrollingHeaderLabelRowView)?.bindStatRow(item.row)
                is PlayerStatRow -> (holder.itemView as? StatsScrollingLabelRowView)?.bindPlayerRow(item)
                is StatRow -> (holder.itemView as? StatsScrollingLabelRowView)?.bindRow(item)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = when (viewType) {
                1 -> R.layout.view_stats_scrollable_label_header_row
                else -> R.layout.view_stats_scrollable_label_row
            }
            // Same inflation pattern as the data adapter, using the label layouts.
            val view = LayoutInflater.from(context).inflate(layout, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }
    }
}
