/*
 * Shows a team's stats in a table, or an empty-state message when the shared stats hold nothing
 * for this team. Once its view exists the fragment registers with AppNotification, and it
 * unregisters when the view is destroyed, so each stats update re-runs updateStats against a live
 * view. The team must be assigned, normally through newInstance, before the view is created,
 * because updateStats reads team.id.
 */
package com.pelrorex.schedules.library.ui.team

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.fragments.SportsBaseFragment
import com.pelrorex.schedules.library.ui.stats.SingleStatTable
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import com.pelrorex.schedules.library.utils.NetworkErrorReporter

class TeamStatsFragment: SportsBaseFragment(), AppNotification.StatsListener {
    override val layoutId: Int get() = R.layout.fragment_team_stats
    /**
     * Guards updateStats so that a stats notification arriving before onViewCreated does nothing.
     */
    private var viewCreated = false
    lateinit var team: Team

    companion object {
        /**
         * The team is held as a plain field rather than in the fragment arguments.
         */
        fun newInstance(team: Team): TeamStatsFragment = TeamStatsFragment().apply { this.team = team }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        // Renders once before listening, so the first display does not wait for a notification.
        updateStats()
        AppNotification.addListener(this)
    }

    override fun onDestroyView() {
        AppNotification.removeListener(this)
        super.onDestroyView()
    }

    override fun onStatsUpdated() {
        Log.e("TeamStatsFragment", "save onStatsUpdated")
        updateStats()
    }

    fun updateStats() {
        if (!viewCreated) { return }
        // If stats is null or has no entry for this team, the run branch shows the empty view
        // instead, and when offline a connection hint is appended to its message.
        Sports.instance.stats?.teamStatsForTeam(team.id)?.let {
            view?.findViewById<SingleStatTable>(ViewIds.statsTable)?.setGroupedRows(it)
            view?.findViewById<TextView>(ViewIds.emptyView)?.visibility = View.GONE
        } ?:run { view?.findViewById<TextView>(ViewIds.emptyView)?.apply {
            visibility = View.VISIBLE
            if (!NetworkErrorReporter.isOnline()) {
                text = "${getString(R.string.game_empty_stats_leaders)}\n\nPlease check your internet connection"
            }
        } }
    }
}
