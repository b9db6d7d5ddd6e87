/*
 * Lists all teams with favorite and alert controls, and lets a search narrow the list. sortedTeams
 * is built once per view in onViewCreated, and displayedTeams is the filtered list the adapter
 * reads, so a search only replaces displayedTeams and redraws. Game notifications arrive between
 * onStart and onStop, and they only redraw rows. The comparators chain by wrapping: each asks the
 * wrapped comparator first and breaks only its ties.
 */
package com.pelrorex.schedules.library.ui.team

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.hasAlarm
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.ui.activities.NotificationActivity
import com.pelrorex.schedules.library.ui.activities.TeamActivity
import com.pelrorex.schedules.library.ui.decor.DividerDecoration
import com.pelrorex.schedules.library.ui.fragments.SportsBaseFragment
import com.pelrorex.schedules.library.ui.global.SportsSearchLayout
import com.pelrorex.schedules.library.ui.views.TeamFavoriteView
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.utils.ListItemDrawables
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class TeamListFragment : SportsBaseFragment(), AppNotification.GamesListener {

    override val layoutId = R.layout.fragment_team_list
    /**
     * Set only through newInstance(); when true the help text is shown and the toolbar title is left as
     * is.
     */
    private var showHelpText = false
    private var sortedTeams = listOf<Team>()
    private var displayedTeams = listOf<Team>()
    /**
     * Looked up on each access through requireView, so reading it while no view exists throws.
     */
    private val searchLayout: SportsSearchLayout get() = requireView().findViewById(ViewIds.searchContainer)

    /**
     * Row contents refresh but the order set in onViewCreated is kept.
     */
    override fun onGamesUpdated() {
        view?.findViewById<RecyclerView>(ViewIds.list)?.adapter?.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        AppNotification.addListener(this)
    }

    override fun onStop() {
        AppNotification.removeListener(this)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (showHelpText) {
            view.findViewById<AppCompatTextView>(ViewIds.helpText).visibility = View.VISIBLE
        } else {
            // Without help text, the host activity's toolbar gets the team alerts title; if
            // mainActivity is null, no title is set.
            mainActivity?.setToolbarTitle(getString(R.string.title_team_alerts))
        }
        searchLayout.visibility = View.GONE

        // Favorites first, then teams with alarms, then by name
        sortedTeams = TeamDataSource.instance
                .getTeams(false)
                .sortedWith(FavoriteFirstComparator().alarmFirst().nameSecond())

        // Starts as the full sorted list; submitSearch later replaces it with filtered subsets of
        // sortedTeams, never reordering them.
        displayedTeams = sortedTeams.toList()

        requireView().findViewById<RecyclerView>(ViewIds.list).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = TeamAdapter()
        requireView().findViewById<RecyclerView>(ViewIds.list).addItemDecoration(DividerDecoration())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Puts the text into the search box without submitting it, then filters. A blank query trims
     * to "", which every name contains, so the full sorted list comes back. For example, " BIL "
     * becomes "bil" and keeps any team whose full or short name contains it in any case.
     */
    fun submitSearch(search: String) {
        val searchView = searchLayout.findViewById<SearchView>(ViewIds.searchView)
        searchView.setQuery(search, false)
        // The list shown narrows to the teams whose shown name or short name holds the query.
        val query = search.trim().lowercase()
        displayedTeams = sortedTeams.filter { query in it.fullName.lowercase() || query in it.shortName.lowercase() }
        view?.findViewById<RecyclerView>(ViewIds.list)?.adapter?.notifyDataSetChanged()
    }

    fun search(search: String) = submitSearch(search)

    inner class TeamAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = displayedTeams.size

        // The first listener flips the team's favorite state, redraws every row and updates the
        // clicked view if it is a TeamFavoriteView. The list is not re-sorted, so the team stays
        // where it is. The second listener opens the notification screen for this team, and a tap
        // on the row itself opens the team screen by id.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val team = displayedTeams[position]
            val view = holder.itemView as TeamFavoriteView
            view.bind(
                    team,
                    View.OnClickListener {
                        TeamFavorites.toggle(team)
                        notifyDataSetChanged()
                        (it as? TeamFavoriteView)?.setFavorite(team.isFavorite)
                        },
                    View.OnClickListener {
                        NotificationActivity.launcher.start(team, activity)
                    }
                )
            holder.itemView.setOnClickListener(OpenTeamListener(team))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(context).inflate(R.layout.view_team_favorite, parent, false)
            v.background = ListItemDrawables.instance.menuItemDrawable
            return TeamViewHolder(v)
        }
    }

    private class OpenTeamListener(val team: Team) : View.OnClickListener {
        override fun onClick(v: View) {
            TeamActivity.LAUNCHER.start(team.id, v.context)
        }
    }

    private class TeamViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        fun newInstance(showHelpText: Boolean): TeamListFragment {
            val frag = TeamListFragment()
            frag.showHelpText = showHelpText
            return frag
        }
    }

    /**
     * The arguments are reversed so true sorts before false: a favorite compared with a
     * non-favorite gives a negative value, so favorites come first.
     */
    private class FavoriteFirstComparator : Comparator<Team> {
        override fun compare(o1: Team, o2: Team): Int {
            return compareValues(o2.isFavorite, o1.isFavorite)
        }
    }
    /**
     * Breaks ties left by the wrapped comparator with fullName in natural String order, which is
     * case sensitive.
     */
    private class NameComparator(val comparator: Comparator<Team>) : Comparator<Team> {
        override fun compare(o1: Team, o2: Team): Int {
            return when(val c = comparator.compare(o1, o2)) {
                0 -> compareValues(o1.fullName, o2.fullName)
                else -> c
            }
        }
    }
    /**
     * hasAlarm decides only when the wrapped comparator returns 0; it is again reversed, so teams
     * with an alarm come first.
     */
    private class AlarmComparator(val comparator: Comparator<Team>) : Comparator<Team> {
        override fun compare(o1: Team, o2: Team): Int {
            return when(val c = comparator.compare(o1, o2)) {
                0 -> compareValues(o2.hasAlarm, o1.hasAlarm)
                else -> c
            }
        }
    }
    /**
     * FavoriteFirstComparator().alarmFirst().nameSecond() builds
     * NameComparator(AlarmComparator(FavoriteFirstComparator())), so favorite status decides
     * first, then alarm, then name.
     */
    private fun Comparator<Team>.nameSecond() = NameComparator(this)
    private fun Comparator<Team>.alarmFirst() = AlarmComparator(this)
}
