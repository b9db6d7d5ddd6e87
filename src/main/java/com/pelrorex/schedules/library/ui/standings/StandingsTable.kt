/*
 * Shows standings in a RecyclerView with sticky section headers, optionally narrowed to one team's
 * conference. updateStandings builds the items list, wraps header rows in HeaderItem and notifies
 * the adapter. The sticky layout manager and RowAdapter both read that same items property. The
 * layout manager, adapter and divider decoration are attached only in onFinishInflate, so the
 * table expects to be inflated from XML.
 */
package com.pelrorex.schedules.library.ui.standings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.pelrorex.schedules.library.model.Standings
import com.pelrorex.schedules.library.model.StandingsRow
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.ui.decor.SectionDividerDecoration
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class StandingsTable : RecyclerView {
    interface ListItem

    /**
     * Rows and headers in display order; header rows are wrapped as HeaderItem, which implements
     * StickyHeader, so the sticky layout manager treats them as headers.
     */
    var items: List<ListItem> = emptyList()

    var hasRanks = false
    var team: Team? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun updateStandings(standings: Standings, team: Team?) {
        // When the standings carry no rows, nothing changes, including the stored team.
        standings.rows?.let { incomingRows ->
            this.team = team
            // With a team, only the rows of its conference are shown, up to the next header row.
            val rows = team?.let {
                val filteredRows = arrayListOf<StandingsRow>()
                var include = false
                val conferenceId = team.conferenceId
                // Take rows [H1 conf 1, a conf 1, H2 conf 2, b conf 2] with conference 1: the
                // result is [H1, a]. If no row matches the conference, the result is empty.
                for (index in 0..(incomingRows.size - 1)) {
                    when {
                        !include && conferenceId == incomingRows[index].conferenceId -> {
                            include = true
                            filteredRows.add(incomingRows[index])
                        }
                        include && incomingRows[index].isHeaderRow -> return@let filteredRows
                        include -> filteredRows.add(incomingRows[index])
                    }
                }
                filteredRows
            } ?: incomingRows
            // Only an explicit true enables ranks; a null value counts as false.
            this.hasRanks = standings.hasRanks?.equals(true) == true
            this.items = rows.map {
                when {
                    it.isHeaderRow -> HeaderItem(it)
                    else -> it
                }
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val dataSource = object : StickyHeaderHandler {
            // Reads the property on each call, so a later reassignment of items is seen without
            // rebuilding the layout manager.
            override fun getAdapterData(): List<*> = items
        }
        layoutManager = StickyLayoutManager(context, dataSource)
        adapter = RowAdapter()
        addItemDecoration(SectionDividerDecoration(context))
    }

    class HeaderItem(val row: StandingsRow) : ListItem,
            StickyHeader

    inner class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int): RecyclerView.ViewHolder {
            var layoutId = when {
                viewType == 1 -> R.layout.view_standings_header_row
                else -> R.layout.view_standings_row
            }
            return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(context).inflate(layoutId, parent, false)) {}
        }

        override fun getItemCount(): Int = items.size

        /**
         * A row is highlighted when its teamId equals the stored team's id. An item view of an
         * unexpected class is left unbound.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val it = items[position]
            when {
                it is HeaderItem -> (holder.itemView as? StandingsHeaderRowView)?.let { view ->
                    view.bindRow(it.row, hasRanks)
                }
                else -> (holder.itemView as? StandingsRowView)?.let { view ->
                    view.bindRow(it as StandingsRow, hasRanks, team?.id == it.teamId)
                }
            }
        }

        /**
         * Types 1 and 0 must match the layouts chosen in onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int = when {
            items[position] is HeaderItem -> 1
            else -> 0
        }
    }
}
