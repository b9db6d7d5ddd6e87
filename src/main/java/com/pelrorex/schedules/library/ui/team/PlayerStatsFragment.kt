/*
 * Shows the player statistics table for one team, filled from the shared stats store, with an
 * empty-state message when it has no stats. onViewCreated finds the table, loads once and then
 * registers for stats notifications, so each later update reloads the table; onDestroyView drops
 * the registration.
 */
package com.pelrorex.schedules.library.ui.team

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.fragments.SportsBaseFragment
import com.pelrorex.schedules.library.ui.stats.StatsScrollingTable
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class PlayerStatsFragment : SportsBaseFragment(), AppNotification.StatsListener {

    override fun onStatsUpdated() {
        loadStats()
    }

    override val layoutId = R.layout.fragment_team_player_stats
    /**
     * Must be set through newInstance() before the view is made; loadStats reads team.id.
     */
    lateinit var team: Team

    /**
     * Rows come from the stats store keyed by team.id. A null result, whether there is no store or
     * no entry for this team, leaves the table as it was and shows the empty view instead. The
     * viewCreated check keeps an early notification away from the views and from an unset team.
     */
    fun loadStats() {
        if (!viewCreated)
            return
        val stats = Sports.instance.stats?.playerStatsForTeam(team.id)
        if (stats != null) {
            statsTable?.setStatRows(stats)
            view?.findViewById<TextView>(ViewIds.emptyView)?.visibility = View.GONE
            return
        }

        view?.findViewById<TextView>(ViewIds.emptyView)?.visibility = View.VISIBLE
        // Only when offline does the message get a connection hint; online, the layout's own empty
        // text stays.
        if (!NetworkErrorReporter.isOnline()) {
            view?.findViewById<AppCompatTextView>(ViewIds.emptyView)?.text =
                getString(R.string.game_empty_stats_leaders) + "\n\nPlease check your internet connection"
        }
    }

    override fun onDestroyView() {
        AppNotification.removeListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true

        statsTable = requireView().findViewById(ViewIds.statsTableIncl)

        loadStats()

        AppNotification.addListener(this)
    }

    /**
     * Runs only when the page becomes visible, not when it is hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            statsTable?.indicateTableScrolls()
        }
    }

    private var statsTable: StatsScrollingTable? = null
    private var viewCreated = false

    companion object {
        fun newInstance(team: Team): PlayerStatsFragment {
            val frag = PlayerStatsFragment()
            frag.team = team
            return frag
        }
    }
}
