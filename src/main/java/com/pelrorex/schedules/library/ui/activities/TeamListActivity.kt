/*
 * Hosts a TeamListFragment with its help text shown and passes search queries to it. Search
 * intents are checked both in onNewIntent and in onPostResume, so a query reaches the fragment
 * whether it arrives with a later intent or with the one that launched the activity.
 */
package com.pelrorex.schedules.library.ui.activities

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.pelrorex.schedules.library.ui.team.TeamListFragment
import com.pelrorex.scores.football.schedule.buffalo.bills.R

import kotlinx.android.synthetic.main.activity_team_list.*
import kotlinx.android.synthetic.main.activity_team_list.coordinatorLayout as teamListCoordinatorLayout

class TeamListActivity : SportsActivity() {

    /**
     * Intents that are not searches are ignored, and so is a search with no query. A search that
     * arrives before teamFragment is set is also dropped.
     */
    private fun handleSearchIntent(intent: Intent) {
        if (intent.action == Intent.ACTION_SEARCH) {
            teamFragment?.submitSearch(intent.getStringExtra(SearchManager.QUERY) ?: return)
        }
    }

    override val layoutResId: Int
        get() = R.layout.activity_team_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(sportsToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Teams"

        val f = TeamListFragment.newInstance(showHelpText = true)

        supportFragmentManager.beginTransaction().apply {
            add(R.id.fragmentContainer, f, "team")
        }.commit()

        teamFragment = f
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleSearchIntent(intent)
    }

    /**
     * This reads the activity's current intent, which onNewIntent does not replace here. A search
     * launch intent is therefore submitted again on every resume.
     */
    override fun onPostResume() {
        super.onPostResume()
        handleSearchIntent(intent)
    }

    /**
     * This stays null until onCreate adds the fragment.
     */
    private var teamFragment: TeamListFragment? = null

    override val coordinatorLayout: CoordinatorLayout
        get() = teamListCoordinatorLayout

}
