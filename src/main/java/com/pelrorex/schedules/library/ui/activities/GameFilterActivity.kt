/*
 * Lets the user choose which teams, conferences and divisions filter games, and saves that choice
 * when the screen is destroyed. rebuildItems reads the search query and the data sources, then
 * builds a flat list: selected options first, followed by headed sections. It stores that list in
 * displayItems, which both FilterAdapter and the sticky layout manager read. Tapping a row toggles
 * its filter in selectedFilters and flips the option in place, without a rebuild. onDestroy
 * persists selectedFilters and posts a filter-updated notification.
 */
package com.pelrorex.schedules.library.ui.activities

import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Conference
import com.pelrorex.schedules.library.model.Division
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.hasAlarm
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.ConferenceDataSource
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.ui.decor.DividerDecoration
import com.pelrorex.schedules.library.ui.global.SportsSearchLayout
import com.pelrorex.schedules.library.ui.views.FilterItemView
import com.pelrorex.schedules.library.ui.views.SportsToolbar
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import java.util.Locale

class GameFilterActivity: SportsActivity() {

    interface ListItem

    /**
     * Implementing StickyHeader lets StickyLayoutManager pin these section titles while the list
     * scrolls.
     */
    class HeaderItem(val label: String): ListItem, StickyHeader

    /**
     * The team, conference and division constructors derive selected by matching both filter type
     * and id against the current filters, so a team with id 7 is selected only if some team-type
     * filter has value 7.
     */
    class FilterOption: ListItem {

        constructor(filter: GameFilter, label: String, selected: Boolean) {
            this.filter = filter
            this.label = label
            this.selected = selected
        }

        constructor(team: Team, selectedFilters: List<GameFilter>) {
            this.filter = GameFilter(GameFilterType.team, team.id)
            this.label = if (Settings.get.showLongTeamNames) team.fullName else team.name
            // Checking isTeam as well as the value keeps a selected conference or division with
            // the same id from marking this team as selected.
            this.selected = selectedFilters.any { it.isTeam && it.value == team.id }
        }

        constructor(conf: Conference, selectedFilters: List<GameFilter>) {
            this.filter = GameFilter(GameFilterType.conference, conf.id)
            this.label = conf.name
            this.selected = selectedFilters.any { it.isConference && it.value == conf.id }
        }

        constructor(div: Division, selectedFilters: List<GameFilter>) {
            this.filter = GameFilter(GameFilterType.division, div.id)
            this.label = div.name
            this.selected = selectedFilters.any { it.isDivision && it.value == div.id }
        }

        val filter: GameFilter
        val label: String
        /**
         * Mutable because the click handler flips it directly instead of rebuilding the whole
         * list.
         */
        var selected: Boolean
    }

    private class DivisionNameComparator: Comparator<Division> {
        override fun compare(div1: Division, div2: Division): Int {
            return compareValues(div1.name, div2.name)
        }
    }

    private class ConferenceNameComparator: Comparator<Conference> {
        override fun compare(conf1: Conference, conf2: Conference): Int {
            return compareValues(conf1.name, conf2.name)
        }
    }

    /**
     * Passing b's flag before a's sorts true first: if a is the favorite team and b is not,
     * compareValues(false, true) returns -1 and a comes first.
     */
    private class TeamPriorityComparator : Comparator<Team> {
        override fun compare(a: Team, b: Team): Int {
            return compareValues(b == Sports.favoriteTeam, a == Sports.favoriteTeam)
        }
    }

    /**
     * Defers to the wrapped comparator and only breaks ties by the same name variant the rows
     * display, long or short per Settings.
     */
    private class TeamNameComparator(private val comparator: Comparator<Team>) : Comparator<Team> {
        override fun compare(a: Team, b: Team): Int {
            var result = comparator.compare(a, b)

            // sort by the configured team name
            if (result == 0) {
                result = compareValues(
                        if (Settings.get.showLongTeamNames) a.fullName else a.name,
                        if (Settings.get.showLongTeamNames) b.fullName else b.name)
            }

            return result
        }
    }

    /**
     * Consulted only when the inner comparator ties; b before a puts favorites ahead.
     */
    private class FavoriteFirstComparator(private val comparator: Comparator<Team>) : Comparator<Team> {
        override fun compare(a: Team, b: Team): Int {
            val result = comparator.compare(a, b)
            if (result == 0) {
                return compareValues(b.isFavorite, a.isFavorite)
            }

            return result
        }
    }

    /**
     * Same tie-break pattern as FavoriteFirstComparator, but ranks teams with an alarm first.
     */
    private class AlarmFirstComparator(private val comparator: Comparator<Team>) : Comparator<Team> {
        override fun compare(a: Team, b: Team): Int {
            val result = comparator.compare(a, b)
            if (result == 0) {
                return compareValues(b.hasAlarm, a.hasAlarm)
            }

            return result
        }
    }

    inner class FilterAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private inner class FilterViewHolder(private val parent: ViewGroup, layoutRes: Int, itemView: View) :
                RecyclerView.ViewHolder(itemView)

        /**
         * Type 1 is a header and 0 an option; onBindViewHolder casts itemView to TextView or
         * FilterItemView by item type, so the two layouts must have those views as their roots.
         */
        override fun getItemViewType(position: Int) = when (displayItems[position]) {
            is HeaderItem -> 1
            else -> 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            val layoutRes = when(viewType) {
                1 -> R.layout.view_filter_header
                else -> R.layout.view_filter_item
            }

            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(layoutRes, parent, false)

            return FilterViewHolder(parent, layoutRes, view)
        }

        override fun getItemCount(): Int {
            return displayItems.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = displayItems[position]

            when (item) {
                is HeaderItem -> {
                    (holder.itemView as TextView).text = item.label
                }

                is FilterOption -> {
                    val itemView = holder.itemView as FilterItemView
                    itemView.bindItem(item)

                    // The listener captures item and position at bind time. toggleSelection
                    // updates the list that is saved, flipping item.selected keeps the row's state
                    // in step, and notifyItemChanged rebinds only that row, so it stays in its
                    // current section until the next rebuild.
                    holder.itemView.setOnClickListener {
                        toggleSelection(item.filter)
                        item.selected = !item.selected
                        findViewById<RecyclerView>(ViewIds.list).adapter?.notifyItemChanged(position)
                    }
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private fun rebuildItems() {

        // The query and every compared name are lowercased with the same default locale, so
        // matching is a case-insensitive substring test.
        val searchText = searchLayout.findViewById<SearchView>(ViewIds.searchView).query.toString().lowercase(Locale.getDefault())

        val selectedVisibleItems = mutableListOf<FilterOption>()
        val conferenceItems = mutableListOf<FilterOption>()
        val divisionItems = mutableListOf<FilterOption>()
        val visibleSortedTeams = mutableListOf<FilterOption>()

        val sortedConferences = ConferenceDataSource.getAll().sortedWith(ConferenceNameComparator())
        val visibleConferenceIds = emptyList<Int>()
        for (conf: Conference in sortedConferences) {

            // filter to visible conferences only
            if (visibleConferenceIds.isNotEmpty() && visibleConferenceIds.contains(conf.id).not()) {
                continue
            }

            val confOption = FilterOption(conf, selectedFilters)

            // The run block makes return@run skip only adding the conference row; its divisions
            // below are still checked on their own.
            run {
                // filter by text
                if (searchText.isNotEmpty() &&
                        !conf.name.lowercase(Locale.getDefault()).contains(searchText) &&
                        !conf.shortName.lowercase(Locale.getDefault()).contains(searchText)) {
                    return@run
                }

                if (confOption.selected) {
                    selectedVisibleItems.add(confOption)
                } else {
                    conferenceItems.add(confOption)
                }
            }

            // Divisions are matched independently, so a division can be listed even when its
            // conference failed the search.
            val sortedDivisions: List<Division> = conf.divisions.sortedWith(DivisionNameComparator())
            for (div: Division in sortedDivisions) {

                val divOption = FilterOption(div, selectedFilters)

                // filter by text
                if (searchText.isNotEmpty() &&
                        !div.name.lowercase(Locale.getDefault()).contains(searchText) &&
                        !div.shortName.lowercase(Locale.getDefault()).contains(searchText)) {
                    continue
                }

                if (divOption.selected) {
                    selectedVisibleItems.add(divOption)
                } else {
                    divisionItems.add(divOption)
                }
            }
        }

        val priorityComparator = TeamPriorityComparator()
        val favoriteComparator = FavoriteFirstComparator(priorityComparator)
        val alarmComparator = AlarmFirstComparator(favoriteComparator)
        // Wrapping order means priority is consulted first: the favorite team, then other
        // favorites, then teams with alarms, then name.
        val sortedTeams: List<Team> = TeamDataSource.getTeams(false).sortedWith(TeamNameComparator(alarmComparator))
        for (team: Team in sortedTeams) {

            val teamOption = FilterOption(team, selectedFilters)

            // filter by text
            if (searchText.isNotEmpty() &&
                !team.name.lowercase(Locale.getDefault()).contains(searchText) &&
                !team.shortName.lowercase(Locale.getDefault()).contains(searchText) &&
                !team.nickname.lowercase(Locale.getDefault()).contains(searchText)) {
                continue
            }

            // Selected teams join the untitled top group instead of the Teams section.
            if (teamOption.selected) {
                selectedVisibleItems.add(teamOption)
                continue
            }

            visibleSortedTeams.add(teamOption)
        }

        // selected items come first, followed by the grouped sections
        val items: MutableList<ListItem> = ArrayList<ListItem>(selectedVisibleItems)

        // Sections follow in the order teams, conferences, divisions; an empty section gets no
        // header at all.
        if (visibleSortedTeams.isNotEmpty()) {
            items.add(HeaderItem("Teams"))
            items.addAll(visibleSortedTeams)
        }

        if (conferenceItems.isNotEmpty()) {
            items.add(HeaderItem("Conferences"))
            items.addAll(conferenceItems)
        }

        if (divisionItems.isNotEmpty()) {
            items.add(HeaderItem("Divisions"))
            items.addAll(divisionItems)
        }

        // displayItems is replaced before notifyDataSetChanged so the adapter and the sticky
        // header handler both read the new list.
        this.displayItems = items

        val recycler = findViewById<RecyclerView>(ViewIds.list)
        recycler.adapter?.notifyDataSetChanged()
    }

    private val layoutId = R.layout.activity_game_filter
    /**
     * Replaced, never mutated, by toggleSelection and the clear action; onDestroy saves whatever
     * it holds at that point.
     */
    private var selectedFilters: List<GameFilter> = GameFilter.all
    private var displayItems = listOf<ListItem>()

    /**
     * Works on a copy and then swaps it in. It relies on GameFilter equality, and the contains
     * check keeps a filter from being added twice.
     */
    private fun toggleSelection(filter: GameFilter) {
        val newFilters = selectedFilters.toMutableList()

        if (selectedFilters.contains(filter)) {
            newFilters.remove(filter)
        }
        else {
            newFilters.add(filter)
        }

        this.selectedFilters = newFilters
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The search container is hidden here, but rebuildItems still applies any query that
        // onNewIntent puts in its SearchView.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.filter_title)
        searchLayout.visibility = View.GONE

        val recycler = findViewById<RecyclerView>(ViewIds.list)
        // The handler returns the current displayItems on each call, so it sees the list that
        // rebuildItems swaps in.
        recycler.layoutManager = StickyLayoutManager(this, object : StickyHeaderHandler {
            override fun getAdapterData(): List<ListItem> {
                return displayItems
            }
        })
        // The adapter must be attached before rebuildItems so its notifyDataSetChanged reaches a
        // live adapter.
        recycler.adapter = FilterAdapter()
        findViewById<RecyclerView>(ViewIds.list).addItemDecoration(DividerDecoration())

        rebuildItems()
    }

    /**
     * Supplies the activity layout to the base class through its property.
     */
    override val layoutResId: Int
        get() = layoutId

    override val coordinatorLayout: CoordinatorLayout?
        get() = null

    private val searchLayout: SportsSearchLayout
        get() = findViewById(ViewIds.searchContainer)

    private val toolbar: SportsToolbar
        get() = findViewById(ViewIds.sportsToolbar)

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.menu_game_filter, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Empties the selection and then leaves, so the empty list is what onDestroy saves when
        // the activity is torn down.
        if (item?.itemId == R.id.menu_clear) {
            selectedFilters = listOf()
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Saving before notifying means anything that reacts to the notification can read the new
        // filters. Choices persist only on destroy.
        GameFilter.save(selectedFilters)
        AppNotification.notifyFilterUpdated()
        super.onDestroy()
    }

    companion object {
        /**
         * Launches with a plain explicit intent and no extras; the screen loads its starting
         * filters from GameFilter.all.
         */
        fun start(context: Context) {
            val intent = Intent(context, GameFilterActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A search intent with a query copies that query into the SearchView and rebuilds, so the
        // list is filtered by the new text; an intent without a query changes nothing.
        if (Intent.ACTION_SEARCH == intent?.action) {
            intent.getStringExtra(SearchManager.QUERY)?.also { query ->
                searchLayout.findViewById<SearchView>(ViewIds.searchView).setQuery(query, true)
                rebuildItems()
            }
        }
    }
}
