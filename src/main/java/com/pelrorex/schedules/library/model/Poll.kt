/*
 * Names the two ranking polls and gives each a key and a localized label.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.scores.football.schedule.buffalo.bills.R

enum class Poll {
    AP, CFP;

    /**
     * Matches the JSON keys ap and cfp read by PollsJsonAdapter.
     */
    val key: String
        get() = when(this) {
            AP -> "ap"
            CFP -> "cfp"
        }

    val label: String
        get() = when (this) {
            AP -> SportsApp.application.getString(R.string.rank_ap)
            CFP -> SportsApp.application.getString(R.string.rank_cfp)
        }
}
