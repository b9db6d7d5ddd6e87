/*
 * Tests the weekly game list on the main screen, and the Sports week helpers, under Robolectric.
 * Screen tests open MainActivity through JobScreens.openMain and read the list rows as joined
 * text. They drive the toolbar arrow, the banner button and the live refresh that reads
 * LeagueApiServer. Others call Sports.getWeekName and getAdjacentWeekName directly, or read
 * GameListFragment's private items and lastFetchTime by reflection. Tests that change a server
 * value or the settings restore them in finally blocks.
 */
package com.pelrorex.schedules.library.jobs

import android.view.View
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.jobs.JobScreens.openMain
import com.pelrorex.schedules.library.jobs.JobScreens.rows
import com.pelrorex.schedules.library.jobs.JobScreens.waitForTitle
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.ui.ScreenData
import com.pelrorex.schedules.library.ui.activities.TeamListActivity
import com.pelrorex.schedules.library.ui.fragments.GameListFragment
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import leagueapi.LeagueApiServer
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 1, the game list by week (with the first-run banner), on the stand-in's league: week 3 is the
 * current week, with game 1008 played yesterday, 1009 under way and 1010/1011 still to come.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ScreenData.PHONE)
class ScheduleJobsTest {

    @Before
    fun setUp() = ScreenData.load()

    @After
    fun tearDown() = ScreenData.finish()

    @Test
    fun theWeekShowsItsLiveGameAndTheNextArrowShowsTheNextWeek() {
        val main = openMain()
        val activity = main.get()
        assertTrue(waitForTitle(activity, "Week 3"))
        // The screen opens on the current week, so the live game's Live Now section is among its
        // rows.
        assertTrue(rows(activity).joinToString("\n"), rows(activity).any { it.contains("Live Now") })

        val next = activity.findViewById<View>(R.id.toolbarNavNext)
        assertTrue("the next-week arrow is not shown", next.isShown)
        next.performClick()
        assertTrue(waitForTitle(activity, "Week 4"))
        // Armadillos and Blizzard in one row mark a week 4 game; rows load after the title
        // changes, so they are waited for.
        assertTrue(ScreenData.runUntil { rows(activity).any { it.contains("Armadillos") && it.contains("Blizzard") } })
        assertTrue(rows(activity).joinToString("\n"), rows(activity).none { it.contains("Live Now") })
        ScreenData.close(main)
    }

    @Test
    fun aGameUnderWayGetsItsNewScoreFromTheLiveRefreshWithin15Seconds() {
        val main = openMain()
        val activity = main.get()
        // The row is looked up again on each call because the list rebinds after a refresh.
        val liveRow = { rows(activity).first { it.contains("Mariners") && it.contains("Blizzard") } }
        val scores = { liveRow().split(" | ") }
        assertTrue(liveRow(), scores().containsAll(listOf("10", "17")))
        // The first fetch, 500 ms after resume, has gone; the next one comes 15 s later.
        val fragment = ScreenData.fragment<GameListFragment>(activity)!!
        // lastFetchTime is private; a value above 0 shows that the first fetch has run, so the
        // next one is the 15 s refresh.
        val lastFetch = GameListFragment::class.java.getDeclaredField("lastFetchTime").apply { isAccessible = true }
        assertTrue(ScreenData.runUntil { lastFetch.getLong(fragment) > 0 })
        try {
            // The server's hs for the live game becomes 23, which only a later fetch can bring to
            // the row.
            LeagueApiServer.setGameValue(ScreenData.LIVE_GAME, "hs", 23L)
            // A limit of 17 leaves room past the 15 s interval.
            assertTrue(liveRow(), ScreenData.runUntil(17) { scores().containsAll(listOf("10", "23")) })
        } finally {
            // hs goes back to 17 even if the wait fails, so later tests see the loaded score.
            LeagueApiServer.setGameValue(ScreenData.LIVE_GAME, "hs", 17L)
            ScreenData.close(main)
        }
    }

    @Test
    fun theOddsTvAndRadioSettingsDecideWhatAComingGamesRowShows() {
        // Odds on, TV only on the game screen, radio only in the game list: the coming game's row
        // should show odds and radio but no TV.
        Settings.get.apply { showOdds = true; showTV = "game_screen"; showRadio = "game_list" }
        Settings.save()
        try {
            val main = openMain()
            val row = rows(main.get()).first { it.contains("Comets") && it.contains("Sentinels") }.split(" | ")
            assertTrue(row.toString(), row.containsAll(listOf("44.5", "-3.5", "a LFL Radio")))
            assertFalse(row.toString(), row.contains("a LFL Network"))
            ScreenData.close(main)
        } finally {
            // These values are put back even when a check fails.
            Settings.get.apply { showOdds = false; showTV = "game_screen_list"; showRadio = "game_screen" }
            Settings.save()
        }
    }

    @Test
    fun theTeamNotificationBannerOpensTheTeamListAndThenGoesAway() {
        val main = openMain()
        val activity = main.get()
        val list = JobScreens.gameList(activity)!!
        // The banner's button is looked for in the list's first child.
        val button = list.getChildAt(0).findViewById<View>(R.id.showTeamsButton)
        assertTrue("the first row is not the banner: " + rows(activity), button != null && button.isShown)
        button.performClick()
        assertEquals(TeamListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The first child may be briefly absent while the list rebinds, which the ?. treats as the
        // banner being gone.
        assertTrue(ScreenData.runUntil { list.getChildAt(0)?.findViewById<View>(R.id.showTeamsButton) == null })
        assertFalse(Store.preferences.getBoolean(Store.ShowTeamNotificationBanner.name, false))
        ScreenData.close(main)
    }

    @Test
    fun weeksAreNamedByDateAndStepToTheirNeighbours() {
        // Week bounds come from known games: 1001 and 1004 open and close week 1, 1005 opens week
        // 2, 1015 closes week 4.
        val week1Start = GameDataSource.getGameById(1001)!!.startDay
        val week1End = GameDataSource.getGameById(1004)!!.startDay
        val week2Start = GameDataSource.getGameById(1005)!!.startDay
        val week4End = GameDataSource.getGameById(1015)!!.startDay

        assertEquals("Week 3", Sports.getWeekName(LocalDate.now()))
        // A day 30 days before the first week or after the last falls into the nearest week.
        assertEquals("Week 1", Sports.getWeekName(week1Start.minusDays(30)))
        assertEquals("Week 4", Sports.getWeekName(week4End.plusDays(30)))
        // The days between two weeks belong to the coming week, except the night after the last
        // day until 5 a.m.
        assertEquals("Week 2", Sports.getWeekName(week2Start.minusDays(1)))
        // The result depends on the hour the test runs: at 3 a.m. the day after week 1 is still
        // Week 1, at 9 a.m. it is Week 2.
        assertEquals(if (DateTime.now().hourOfDay < 5) "Week 1" else "Week 2", Sports.getWeekName(week1End.plusDays(1)))

        assertEquals("Week 4", Sports.getAdjacentWeekName(true, "Week 3"))
        assertEquals("Week 2", Sports.getAdjacentWeekName(false, "Week 3"))
        // Stepping past either end stays on the end week.
        assertEquals("Week 4", Sports.getAdjacentWeekName(true, "Week 4"))
        assertEquals("Week 1", Sports.getAdjacentWeekName(false, "Week 1"))
        // An unknown week name steps to the first week.
        assertEquals("Week 1", Sports.getAdjacentWeekName(true, "Week 12"))
    }

    @Test
    fun gamesFallIntoLiveTodayComingYesterdayAndOlderSectionsInThatOrder() {
        val today = LocalDate.now().toDateTimeAtStartOfDay()
        val played = GameDataSource.getGameById(1001)!!
        val coming = GameDataSource.getGameById(1010)!!
        // Game 2001 is a played game moved to 13:00 three days ago in week 3, and 2002 a coming
        // game moved to noon today.
        GameDataSource.saveGame(played.copy(id = 2001, start = today.minusDays(3).plusHours(13), week = "Week 3"))
        GameDataSource.saveGame(coming.copy(id = 2002, start = today.plusHours(12), week = "Week 3"))
        Store.editor.remove(Store.ShowTeamNotificationBanner.name).commit()

        val main = openMain()
        val fragment = ScreenData.fragment<GameListFragment>(main.get())!!
        val field = GameListFragment::class.java.getDeclaredField("items").apply { isAccessible = true }
        // Items that are neither a Game nor a HeaderItem map to null and are dropped, so a banner
        // item would not change the compared list.
        val items = (field.get(fragment) as List<*>).mapNotNull {
            when (it) {
                is Game -> it.id.toString()
                is GameListFragment.HeaderItem -> "[" + it.text + "]"
                else -> null
            }
        }
        // Header text comes from HeaderItem itself, so the expected list follows its date format.
        val header = { d: LocalDate -> "[" + GameListFragment.HeaderItem(d).text + "]" }
        val day = LocalDate.now()
        // Live Now first, then today and each coming day in ascending order, then yesterday and
        // older days, newest first.
        assertEquals(
            listOf("[Live Now]", "1009", header(day), "2002", header(day.plusDays(1)), "1010",
                header(day.plusDays(2)), "1011", header(day.minusDays(1)), "1008", header(day.minusDays(3)), "2001"),
            items)
        ScreenData.close(main)
    }
}
