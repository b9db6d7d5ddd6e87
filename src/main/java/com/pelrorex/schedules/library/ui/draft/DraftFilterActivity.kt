/*
 * Lets the user pick which teams' draft picks to show. refreshTeams loads and orders the team
 * list, FilterAdapter shows it, and each tap flips a team's id in selectedTeamIds. The selection
 * is read from LocalStore.draftFilters when the activity is built. It is written back, with a
 * filter-updated notification, only in onDestroy, so every way out, including the clear item,
 * saves whatever list is current then. The comparator classes wrap one another, and each one
 * decides only when the comparator it wraps returns zero.
 */
package com.pelrorex.schedules.library.ui.draft

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.ui.activities.SportsActivity
import com.pelrorex.schedules.library.ui.decor.DividerDecoration
import com.pelrorex.schedules.library.ui.views.FilterItemView
import com.pelrorex.schedules.library.ui.views.SportsToolbar
import com.pelrorex.schedules.library.utils.LocalStore
import com.pelrorex.scores.football.schedule.buffalo.bills.R

import kotlinx.android.synthetic.main.activity_draft_filter.*

class DraftFilterActivity : SportsActivity() {
    override val layoutResId: Int = R.layout.activity_draft_filter

    // This is replaced with a new list on every change rather than mutated, and onDestroy saves
    // whatever list it holds at that moment.
    private var selectedTeamIds: List<Int> = LocalStore.draftFilters
    // Both the adapter and the sticky header handler read this at call time, so reassigning it in
    // refreshTeams reaches both.
    private var filterItems: List<FilterEntry> = emptyList()

    private val toolbar: SportsToolbar
        get() = sportsToolbar

    override val coordinatorLayout: CoordinatorLayout?
        get() = null

    @SuppressLint("DefaultLocale")
    private fun refreshTeams() {
        // Selected and unselected entries are collected apart and joined with selected first, and
        // each group keeps the sorted order within it.
        val selected = arrayListOf<FilterEntry>()
        val unselected = arrayListOf<FilterEntry>()

        // Ordered by selection, then the current team, then favorites, then by name
        val teams = TeamDataSource.getTeams(false)
            .sortedWith(NameComparator(
                FavoriteComparator(
                    CurrentTeamComparator(
                        Comparator<Team> { t1, t2 ->
                            val t1Selected = selectedTeamIds.contains(t1.id)
                            val t2Selected = selectedTeamIds.contains(t2.id)
                            // compareValues puts false before true, so unselected teams lead the
                            // sorted sequence; only the split below moves selected teams ahead.
                            compareValues(t1Selected, t2Selected)
                        }
                    )
                )
            ))
        teams.forEach { team ->
            val filterEntry = FilterEntry(team, selectedTeamIds.contains(team.id))
            if (filterEntry.isSelected) {
                selected += filterEntry
            } else {
                unselected += filterEntry
            }
        }
        selected.addAll(unselected)

        filterItems = selected
        // A full refresh is used because entries can change places; on the call from onCreate the
        // adapter is already attached.
        list.adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Show Picks For..."

        // The handler returns the current filterItems on every call instead of a snapshot taken
        // here.
        list.layoutManager = StickyLayoutManager(this, object : StickyHeaderHandler {
            override fun getAdapterData(): List<*> = filterItems
        })
        list.adapter =
            FilterAdapter()

        list.addItemDecoration(DividerDecoration())

        refreshTeams()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_game_filter, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // This also runs after the clear item, so an empty selection is saved in that case.
        LocalStore.saveDraftFilters(selectedTeamIds)
        AppNotification.notifyFilterUpdated()
        super.onDestroy()
    }

    private fun toggleTeam(team: Team) {
        // Builds a copy with the id added if absent or removed if present; for example, [3, 7]
        // tapped on team 7 becomes [3], and tapped on team 9 becomes [3, 7, 9].
        selectedTeamIds = selectedTeamIds.toMutableList().apply {
            if (selectedTeamIds.contains(team.id)) remove(team.id) else add(team.id)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.menu_clear) {
            // Emptying the selection and then leaving through back navigation means onDestroy
            // persists an empty filter list.
            selectedTeamIds = emptyList()
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    inner class FilterEntry(val team: Team, var isSelected: Boolean)

    // This is the last tie-break: it compares fullName or name according to the setting, which is
    // read on every comparison. Both elements are cast to Team, so it only works on lists of Team.
    class NameComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val result = comparator.compare(o1, o2)
            return if (result == 0) {
                val t1 = (o1 as Team).let { if (Settings.get.showLongTeamNames) it.fullName else it.name }
                val t2 = (o2 as Team).let { if (Settings.get.showLongTeamNames) it.fullName else it.name }
                compareValues(t1, t2)
            } else result
        }
    }

    // On a tie, this ranks the team equal to Sports.favoriteTeam ahead. The arguments are swapped,
    // so when o1 is that team compareValues(false, true) is negative and o1 sorts first.
    class CurrentTeamComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val result = comparator.compare(o1, o2)
            return if (result == 0) {
                compareValues(o2 as Team == Sports.favoriteTeam, o1 as Team == Sports.favoriteTeam)
            } else result
        }
    }

    // Uses the same swapped-argument order on isFavorite, so favorite teams come before the rest
    // when the wrapped comparator ties.
    class FavoriteComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val result = comparator.compare(o1, o2)
            return if (result == 0) {
                compareValues((o2 as Team).isFavorite, (o1 as Team).isFavorite)
            } else result
        }
    }

    inner class FilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = filterItems.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = filterItems[position]
            (holder.itemView as FilterItemView).bindTeam(
                item.team,
                item.isSelected
            )

            // The handler captures this entry and position. It updates the id list and the entry's
            // flag together and redraws only this row, so the row keeps its place until
            // refreshTeams runs again.
            holder.itemView.setOnClickListener {
                toggleTeam(item.team)
                item.isSelected = !item.isSelected
                list.adapter?.notifyItemChanged(position)
            }
        }

        /**
         * onBindViewHolder casts the inflated root to FilterItemView, so view_filter_item must
         * have that view as its root.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            FilterViewHolder(
                parent.context.let {
                    LayoutInflater.from(it).inflate(
                        R.layout.view_filter_item,
                        parent,
                        false
                    )
                }
            )

        inner class FilterViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    }

    companion object DraftFilterLauncher {
        /**
         * No extras are passed, since the screen takes its starting state from LocalStore.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, DraftFilterActivity::class.java))
        }
    }
}
