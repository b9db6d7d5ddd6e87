/*
 * Renders one entry of Sports.instance.standings, chosen by index, into a StandingsTable together
 * with the optional team. It refreshes when its view is created and, between onStart and onStop,
 * whenever standings or teams change.
 */
package com.pelrorex.schedules.library.ui.fragments.standings

import android.os.Bundle
import android.view.View

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.fragments.SportsBaseFragment
import com.pelrorex.schedules.library.ui.standings.StandingsTable
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class StandingsFragment2: SportsBaseFragment(), AppNotification.TeamsListener, AppNotification.StandingsListener {
    var team: Team? = null
    var index: Int = 0

    override val layoutId: Int = R.layout.fragment_standings_child

    companion object Factory {
        fun newInstance(index: Int, team: Team? = null): StandingsFragment2 {
            val fragment = StandingsFragment2()
            fragment.team = team
            fragment.index = index
            return fragment
        }

        /**
         * Index -1 marks a team-only fragment; onStandingsUpdated turns it into 0 on the first
         * refresh.
         */
        fun newInstance(team: Team): StandingsFragment2  = newInstance(-1, team)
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

        // Fills the table right away, since the listeners are only registered in onStart.
        onStandingsUpdated()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStandingsUpdated() {
        val standings = Sports.instance.standings
        if (team != null && index == -1) {
            index = 0
        }

        // An index outside the list, for example 0 on an empty standings list or -1 without a
        // team, leaves the table untouched.
        if (index < 0 || index >= standings.size) {
            return
        }
        val stats = standings[index]

        view?.findViewById<StandingsTable>(ViewIds.standingsTable)?.updateStandings(stats, team)
    }

    override fun onTeamsUpdated() {
        onStandingsUpdated()
    }
}
