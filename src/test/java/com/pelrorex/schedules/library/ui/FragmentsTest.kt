/*
 * Robolectric tests that open each game and team tab in its activity on a phone-sized screen and
 * wait until the tab's fragment shows the expected texts. openGamePage and openTeamPage open the
 * screen, select a tab on its ViewPager and record the controller. closeScreens closes every
 * recorded screen after the test. showing polls until the fragment, searched at any depth, holds
 * all the wanted strings, and otherwise fails with the texts it did show. The team stats and
 * leaders tests first wait for the stats the first run fetches.
 */
package com.pelrorex.schedules.library.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.pelrorex.schedules.library.model.PlayerStatRow
import com.pelrorex.schedules.library.ui.ScreenData.BUFFALO
import com.pelrorex.schedules.library.ui.ScreenData.LIVE_GAME
import com.pelrorex.schedules.library.ui.ScreenData.close
import com.pelrorex.schedules.library.ui.ScreenData.fragment
import com.pelrorex.schedules.library.ui.ScreenData.open
import com.pelrorex.schedules.library.ui.ScreenData.runUntil
import com.pelrorex.schedules.library.ui.ScreenData.shows
import com.pelrorex.schedules.library.ui.ScreenData.texts
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.activities.TeamActivity
import com.pelrorex.schedules.library.ui.fragments.gamestats.GameMatchupFragment
import com.pelrorex.schedules.library.ui.fragments.gamestats.GamePlaysFragment2
import com.pelrorex.schedules.library.ui.fragments.gamestats.GameStatsFragment
import com.pelrorex.schedules.library.ui.fragments.gamestats.PlayerStatsFragment
import com.pelrorex.schedules.library.ui.fragments.standings.StandingsFragment2
import com.pelrorex.schedules.library.ui.stats.StatsScrollingDataRowView
import com.pelrorex.schedules.library.ui.stats.StatsScrollingTable
import com.pelrorex.schedules.library.ui.team.ScheduleFragment
import com.pelrorex.schedules.library.ui.team.TeamStatsFragment
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import com.pelrorex.schedules.library.ui.team.PlayerStatsFragment as TeamLeadersFragment

/**
 * Each fragment opened inside its activity, with the league in the database (and the rest from the
 * league API stand-in where the screen fetches it), showing that data. The drawer's fragments and the
 * game's plays are opened by their jobs' tests (jobs/DrawerJobsTest, ScheduleJobsTest, SettingsJobTest,
 * GamePageJobTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ScreenData.PHONE)
class FragmentsTest {

    @Before
    fun setUp() = ScreenData.load()

    @After
    fun tearDown() = ScreenData.finish()

    /** The fragment of that class once its view shows all the wanted texts. */
    private inline fun <reified T : Fragment> showing(activity: Activity, vararg wanted: String): T {
        // Polls the main looper with the default timeout until the fragment exists and its view
        // holds every wanted string; the fragment may be created late by the ViewPager.
        val shown = runUntil { fragment<T>(activity)?.view?.let { shows(it, *wanted) } == true }
        val fragment = fragment<T>(activity)
        // On failure the message lists what the view did show.
        assertTrue("${T::class.java.simpleName} shows ${texts(fragment?.view)}", shown)
        return fragment!!
    }

    private fun openGamePage(page: Int): Activity {
        val game = open<GameActivity> { putExtra("gid", LIVE_GAME) }
        // The tab index picks the page; idling lets the pager create that page's fragment before
        // the lookup.
        game.get().findViewById<ViewPager>(R.id.viewPager).currentItem = page
        shadowOf(Looper.getMainLooper()).idle()
        // Recorded so closeScreens closes the screen even if the test fails.
        controllers += game
        return game.get()
    }

    private fun openTeamPage(page: Int): Activity {
        val team = open<TeamActivity> { putExtra(TeamActivity.EXTRA_TEAM_ID, BUFFALO) }
        team.get().findViewById<ViewPager>(R.id.viewPager).currentItem = page
        shadowOf(Looper.getMainLooper()).idle()
        controllers += team
        return team.get()
    }

    /**
     * Filled by the two openers and emptied by nothing; a new test instance gets a new list.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    @After
    fun closeScreens() = controllers.forEach { close(it) }

    @Test
    fun gameMatchupShowsThePreview() {
        showing<GameMatchupFragment>(openGamePage(0), "Points / Game", "Lakeside Field")
    }

    @Test
    fun gameScoresShowTheScoringPlays() {
        showing<GamePlaysFragment2>(openGamePage(2), "T. Brandt 9 yard run, touchdown.", "MEM 0 - BUF 7")
    }

    @Test
    fun gameStatsShowTheLinescoreAndTeamStats() {
        showing<GameStatsFragment>(openGamePage(3), "First Downs", "MEM", "BUF")
    }

    @Test
    fun playerStatsShowTheAwayTeamThenTheToggledHomeTeam() {
        val page = openGamePage(4)
        // The away team's table comes first, so a home player must not appear yet.
        val stats = showing<PlayerStatsFragment>(page, "Mariners", "C/ATT", "D. Ortega")
        assertTrue(texts(stats.view).toString(), !shows(stats.view, "J. Hollis"))
        // The toggle switches the table to the home team; showing waits for that content, and the
        // away player must then be gone.
        stats.requireView().findViewById<View>(R.id.homeToggle).performClick()
        showing<PlayerStatsFragment>(page, "Blizzard", "C/ATT", "J. Hollis")
        assertTrue(texts(stats.view).toString(), !shows(stats.view, "D. Ortega"))
    }

    @Test
    fun playerStatsColumnsShareTheRowWidthInHeaderAndPlayerRows() {
        val stats = showing<PlayerStatsFragment>(openGamePage(4), "C/ATT", "D. Ortega")
        // Four columns do not scroll: each header and player row splits its width evenly.
        val rows = ScreenData.views(stats.view).filter { it.isShown && (it is StatsScrollingDataRowView || it.id == R.id.dataLayout) }
        assertTrue(rows.size >= 2)
        rows.map { it as ViewGroup }.forEach { row ->
            val widths = (0 until row.childCount).map { row.getChildAt(it).width }.sorted()
            // Widths are sorted, so the smallest must be positive and the largest at most one
            // pixel wider, allowing for rounding when a width does not divide evenly.
            assertTrue(widths.toString(), widths.first() > 0 && widths.last() - widths.first() <= 1)
        }
    }

    @Test
    fun playerStatsHeaderRowWithoutValuesIsShownEmpty() {
        val stats = showing<PlayerStatsFragment>(openGamePage(4), "C/ATT", "D. Ortega")
        val table = stats.requireView().findViewById<StatsScrollingTable>(R.id.awayStatsTableIncl)
        // A single header row with no values replaces the table's rows; the test passes once the
        // earlier player row is no longer shown.
        table.setPlayerStatRows(listOf(PlayerStatRow(rowType = "h")))
        assertTrue(texts(table).toString(), runUntil { !shows(table, "D. Ortega") })
    }

    @Test
    fun teamScheduleShowsTheGamesOfTheTeam() {
        // The count also includes the section header row, hence at least 5.
        val schedule = showing<ScheduleFragment>(openTeamPage(0), "Harbormen", "Comets")
        // Buffalo plays four games, under a section header.
        assertTrue(ScreenData.list(schedule.view)!!.adapter!!.itemCount >= 5)
    }

    @Test
    fun teamStandingsShowTheGroupOfTheTeam() {
        showing<StandingsFragment2>(openTeamPage(1), "Blizzard")
    }

    @Test
    fun teamStatsShowTheStatsOfTheTeam() {
        // These team tabs show data from the stats fetch that the first run starts, so the test
        // waits for it before opening the page.
        ScreenData.awaitStats()
        showing<TeamStatsFragment>(openTeamPage(2), "Points per Game", "27.0")
    }

    @Test
    fun teamLeadersShowThePlayersOfTheTeam() {
        ScreenData.awaitStats()
        showing<TeamLeadersFragment>(openTeamPage(3), "J. Hollis")
    }
}
