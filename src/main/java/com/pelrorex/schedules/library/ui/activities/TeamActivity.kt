/*
 * Shows one team's screen for the integer id passed through start(), with four swipeable tabs
 * supplied by TeamPagerAdapter. onCreate looks the team up in Sports.instance.teamsById and
 * finishes at once if it is absent. Otherwise it tints the toolbar with the team colour, builds a
 * styled name and record label, and wires the alarm, favourite and ticket buttons. While the
 * activity lives it is registered with AppNotification, so onTeamsUpdated can refresh the alarm
 * and favourite icons. Tab selections go to AnalyticsTracker through TeamTabListener.
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View

import androidx.appcompat.content.res.AppCompatResources
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.crashlytics.android.Crashlytics
import com.google.android.material.tabs.TabLayout
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.helpers.parseColor
import com.pelrorex.schedules.library.helpers.setFontToEnd
import com.pelrorex.schedules.library.helpers.setSize
import com.pelrorex.schedules.library.helpers.setSizeToEnd
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.model.hasAlarm
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.adapter.SafeStatePagerAdapter
import com.pelrorex.schedules.library.ui.fragments.standings.StandingsFragment2
import com.pelrorex.schedules.library.ui.team.PlayerStatsFragment
import com.pelrorex.schedules.library.ui.team.ScheduleFragment
import com.pelrorex.schedules.library.ui.team.TeamStatsFragment
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.scores.football.schedule.buffalo.bills.R

import kotlinx.android.synthetic.main.activity_team.*
import kotlinx.android.synthetic.main.activity_team.coordinatorLayout as teamCoordinatorLayout

import java.net.URLDecoder

class TeamActivity : SportsActivity(), AppNotification.TeamsListener {

    companion object LAUNCHER {
        const val EXTRA_TEAM_ID = "tid"

        const val TAG = "TeamActivity"

        fun start(teamId: Int, context: Context) {
            context.startActivity(Intent(context, TeamActivity::class.java).apply {
                putExtra(EXTRA_TEAM_ID, teamId)
            })
        }
    }

    override val layoutResId: Int
        get() = R.layout.activity_team

    override val coordinatorLayout: CoordinatorLayout
        get() = teamCoordinatorLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(bannerAdView)

        setSupportActionBar(toolbar)
        supportActionBar
                ?.setDisplayHomeAsUpEnabled(true)

        // A missing extra yields 0, and that value goes through the same lookup below.
        teamId = intent.getIntExtra(EXTRA_TEAM_ID, 0)

        Crashlytics.log("Opened Team $teamId")

        // Without a matching team, the activity returns before the adapter and listener are set
        // up. Because of this, team is only ever read after it is assigned.
        val team = Sports.instance.teamsById[teamId] ?: run {
            finish()
            return
        }
        this.team = team

        adapter = TeamPagerAdapter()

        viewPager.adapter = adapter
        // With four pages, a limit of 3 keeps every other page within range of whichever page is
        // shown, so no tab's fragment view is torn down while swiping.
        viewPager.offscreenPageLimit = 3
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(TeamTabListener(team))

        // Each stop puts '#' and a two-digit hex alpha before team.color, so team.color must be
        // the bare RGB part. For example, "ff0000" becomes "#99ff0000", about 60% opaque. The
        // gradient rises to about 75% and about 90% opacity from left to right.
        val gd = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                "#99${team.color}".parseColor(),
                "#bf${team.color}".parseColor(),
                "#e6${team.color}".parseColor()
        ))

        toolbar.background = gd

        supportActionBar?.title = ""

        val teamInfoSpan = SpannableStringBuilder(team.getFullNameBreak())

        // The text up to and including the first line break is shrunk to 85%, and the text after
        // it gets the medium font.
        val firstBreak = teamInfoSpan.indexOf("\n")
        teamInfoSpan.setSize(0.85f, 0, firstBreak + 1)
        teamInfoSpan.setFontToEnd("sans-serif-medium", firstBreak)

        // The record goes on its own last line at 75% size, measured from the newline that was
        // just appended.
        if (!team.record.isBlank()) {
            teamInfoSpan.append("\n${team.record}")
            teamInfoSpan.setSizeToEnd(0.75f, teamInfoSpan.lastIndexOf("\n"))
        }

        teamInfo.text = teamInfoSpan

        if (Settings.get.showLogos) {
            team.logoDrawable(true)?.let {
                logoView.setImageDrawable(it)
            }
        }

        // The icons show the current alarm and favourite state. onTeamsUpdated repeats the same
        // choices.
        toolbarAlarmIcon.setImageDrawable(AppCompatResources.getDrawable(this, if(team.hasAlarm) R.drawable.titlebar_alarm_on else R.drawable.titlebar_alarm))
        toolbarFavoriteIcon.setImageDrawable(AppCompatResources.getDrawable(this, if(team.isFavorite) R.drawable.titlebar_favorite_highlighted else R.drawable.titlebar_favorite))

        toolbarAlarmIcon.setOnClickListener {
            NotificationActivity.start(team, this)
        }

        toolbarFavoriteIcon.setOnClickListener {
            TeamFavorites.toggle(team)
            // The icon is redrawn right after the toggle so that it reflects the new isFavorite
            // value without waiting for a notification.
            toolbarFavoriteIcon.setImageDrawable(AppCompatResources.getDrawable(this, if(team.isFavorite) R.drawable.titlebar_favorite_highlighted else R.drawable.titlebar_favorite))
        }

        // The ticket button is only made visible when a URL exists. The stored URL is
        // percent-decoded as UTF-8 before parsing. Any failure, such as a bad encoding or no app
        // to open the link, is logged instead of crashing.
        if (!team.ticketUrl.isNullOrBlank()) {
            toolbarTicketIcon.visibility = View.VISIBLE
            toolbarTicketIcon.setOnClickListener {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(team.ticketUrl, "UTF-8"))))
                } catch (e: Throwable) {
                    Log.e(TAG, "", e)
                }
            }
        }

        Sports.instance.clear()

        AnalyticsTracker.logTeamView(team)

        // Registration comes last, after team is assigned, because onTeamsUpdated reads the
        // lateinit team.
        AppNotification.addListener(this)
    }

    override fun onDestroy() {
        AppNotification.removeListener(this)

        super.onDestroy()
    }

    private lateinit var team: Team

    private lateinit var adapter: TeamPagerAdapter

    private var teamId = 0

    override fun onTeamsUpdated() {
        toolbarAlarmIcon?.setImageDrawable(AppCompatResources.getDrawable(this, if(team.hasAlarm) R.drawable.titlebar_alarm_on else R.drawable.titlebar_alarm))
        toolbarFavoriteIcon?.setImageDrawable(AppCompatResources.getDrawable(this, if(team.isFavorite) R.drawable.titlebar_favorite_highlighted else R.drawable.titlebar_favorite))
    }

    /**
     * The positions are fixed from 0 to 3, and any position above 2 falls to the else branch.
     * Adding a page means changing both when blocks and getCount together.
     */
    inner class TeamPagerAdapter : SafeStatePagerAdapter(supportFragmentManager) {

        override fun getItem(position: Int): Fragment {
            return when(position) {
                0 -> ScheduleFragment.newInstance(team)
                1 -> StandingsFragment2.newInstance(team)
                2 -> TeamStatsFragment.newInstance(team)
                else -> PlayerStatsFragment.newInstance(team)
            }
        }

        override fun getCount(): Int = 4

        /**
         * setupWithViewPager names the tabs from these titles, and TeamTabListener logs them.
         */
        override fun getPageTitle(position: Int): CharSequence? = when(position) {
            0 -> "Schedule"
            1 -> "Standings"
            2 -> "Stats"
            else -> "Team Leaders"
        }
    }

    private class TeamTabListener(private val team: Team): TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {

        }

        /**
         * A tab without text is logged with an empty string.
         */
        override fun onTabSelected(tab: TabLayout.Tab) {
            AnalyticsTracker.logTeamViewTab(team, tab.text ?: "")
        }
    }
}
