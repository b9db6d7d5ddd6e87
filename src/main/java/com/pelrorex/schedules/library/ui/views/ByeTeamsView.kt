/*
 * Turns a week's bye team ids into one line of text. Each id is looked up in the shared team map,
 * the long-names setting picks the name form, and the names fill the bye_teams string.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.scores.football.schedule.buffalo.bills.R

/**
 * Game list row naming the teams on a bye that week; unknown team ids are left out.
 */
class ByeTeamsView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setTeamIds(ids: List<Int>) {
        val teams = Sports.teamsById
        // mapNotNull drops ids with no team, so ids [3, 99] with only 3 known give one name. An
        // empty list still sets the string, with an empty name list.
        val names = ids.mapNotNull { teams.get(it) }
                .map { if (Settings.get.showLongTeamNames) it.fullName else it.name }
        findViewById<AppCompatTextView>(ViewIds.textView).text =
                resources.getString(R.string.bye_teams, names.joinToString(", "))
    }
}
