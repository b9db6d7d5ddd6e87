package com.pelrorex.schedules.library.ui.standings

import android.view.View
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.ui.activities.TeamActivity

/**
 * Opens the team page for the team shown in a row view.
 */
class TeamClickListener(private val team: Team, private val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        // The activity is started from the row view's context, not from the tapped view's.
        TeamActivity.start(team.id, view.context)
    }
}
