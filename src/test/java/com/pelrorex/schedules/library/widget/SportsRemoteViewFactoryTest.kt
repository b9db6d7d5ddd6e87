package com.pelrorex.schedules.library.widget

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The home-screen widget's list: this week's games from the database, the favourite team's first.
 */
@RunWith(RobolectricTestRunner::class)
class SportsRemoteViewFactoryTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun game(id: Int, day: LocalDate, week: String, homeId: Int, awayId: Int) =
            Game(id = id, homeId = homeId, awayId = awayId, week = week,
                    start = day.toLocalDateTime(LocalTime(13, 0)).toDateTime())

    @After
    fun clearGames() {
        // The database outlives a test: leave it as other tests expect it.
        GameDataSource.deleteAllGames()
        TeamDataSource.clearTeams()
        TeamFavorites.teamIds.clear()
        Sports.markTeamsStale()
        Sports.markDatesStale()
    }

    @Test
    fun theFactoryListsThisWeeksGamesFromTheDatabase() {
        val today = LocalDate.now()
        val bills = Team(id = 1, shortName = "BUF", name = "Bills", location = "Buffalo")
        val teams = listOf(bills, Team(id = 2, shortName = "MIA", name = "Dolphins", location = "Miami"),
                Team(id = 3, shortName = "NYJ", name = "Jets", location = "New York"),
                Team(id = 4, shortName = "NE", name = "Patriots", location = "New England"))
        GameDataSource.deleteAllGames()
        TeamDataSource.clearTeams()
        TeamDataSource.insertOrReplaceTeams(teams)
        Sports.markTeamsStale()
        GameDataSource.saveGames(listOf(
                game(20, today.minusDays(7), "Week 2", 1, 2),
                game(30, today, "Week 3", 3, 4),
                game(31, today.plusDays(1), "Week 3", 2, 1),
                game(40, today.plusDays(7), "Week 4", 4, 1)))
        Sports.markDatesStale()
        TeamFavorites.add(bills)

        val factory = SportsRemoteViewFactory(context, Intent())
        factory.onDataSetChanged()

        assertEquals("Week 3", SportsRemoteViewFactory.scheduleKey)
        assertEquals(2, factory.count)
        // The favourite team's game comes first, though it starts later.
        assertEquals(listOf(31L, 30L), (0 until factory.count).map { factory.getItemId(it) })

        val row = factory.getViewAt(0)
        assertTrue(row.layoutId == R.layout.widget_game_dark || row.layoutId == R.layout.widget_game_light)
        val view = row.apply(context, FrameLayout(context))
        assertEquals("Dolphins", view.findViewById<TextView>(R.id.home_name).text.toString())
        assertEquals("Bills", view.findViewById<TextView>(R.id.away_name).text.toString())
    }
}
