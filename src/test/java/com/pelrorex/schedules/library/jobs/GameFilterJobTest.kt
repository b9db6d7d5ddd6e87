/*
 * Exercises the game filter under Robolectric. In the first test, a tap on the main screen's
 * filter icon records an intent, and that intent builds GameFilterActivity. Tapping a team row
 * there hands control back to the main screen, whose toolbar title and rows then show that team's
 * schedule. The second test calls GameDataSource.getFilteredGames directly to pin down which game
 * ids each team, conference and division filter, or mix of them, yields. The third clears the
 * saved filters through the menu. Each test runs between ScreenData.load() and
 * ScreenData.finish().
 */
package com.pelrorex.schedules.library.jobs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.jobs.JobScreens.openMain
import com.pelrorex.schedules.library.jobs.JobScreens.rows
import com.pelrorex.schedules.library.jobs.JobScreens.waitForTitle
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.ui.ScreenData
import com.pelrorex.schedules.library.ui.activities.GameFilterActivity
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 2, the game filter, on the stand-in's league: the Armadillos (team 7, South West division 22,
 * South conference 2) have their bye in week 2.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ScreenData.PHONE)
class GameFilterJobTest {

    @Before
    fun setUp() = ScreenData.load()

    @After
    fun tearDown() = ScreenData.finish()

    @Test
    fun oneTeamChosenInTheFilterShowsThatTeamsWholeScheduleWithItsByeWeek() {
        // openMain has already waited for the game list to show rows, so the toolbar icon and list
        // are laid out before they are read.
        val main = openMain()
        val activity = main.get()
        val filterIcon = activity.findViewById<View>(R.id.toolbarFilterIcon)
        assertTrue("the filter icon is not shown", filterIcon.isShown)
        // Robolectric does not start the next activity on its own; the click only records the
        // intent, which is read back to check its target and later to build the filter screen.
        filterIcon.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(GameFilterActivity::class.java.name, intent.component!!.className)

        // Main is paused before the filter screen starts and resumed only after the row is tapped,
        // the order Android would use, so main's resume runs after the choice is made.
        main.pause()
        val filter = Robolectric.buildActivity(GameFilterActivity::class.java, intent).setup()
        val list = filter.get().findViewById<RecyclerView>(R.id.list)
        // The row is looked up again after the wait because it may not exist yet; it must be a
        // direct child of the list whose only text is Armadillos.
        fun row() = ScreenData.views(list).firstOrNull { ScreenData.texts(it) == listOf("Armadillos") && it.parent == list }
        // The list's texts are the failure message, so a failing run shows what the filter screen
        // did list.
        assertTrue(ScreenData.texts(list).toString(), ScreenData.runUntil { row() != null })
        val row = row()
        row!!.performClick()
        filter.pause()
        main.resume()
        // The filter screen is stopped and destroyed only after main has resumed.
        filter.stop().destroy()

        // The title turning to the team name is the first sign that main applied the filter.
        assertTrue(waitForTitle(activity, "Armadillos"))
        // The bye row can appear after the title, so it is waited for before the rows are read
        // once into schedule.
        assertTrue(ScreenData.runUntil { rows(activity).any { it.contains("Week 2") } })
        val schedule = rows(activity)
        // A missing Thunder or Millers row gives -1 from indexOfFirst, which fails the range or
        // the bye < week3 check below.
        val week1 = schedule.indexOfFirst { it.contains("Thunder") }
        val bye = schedule.indexOfFirst { it.contains("Week 2") }
        val week3 = schedule.indexOfFirst { it.contains("Millers") }
        assertTrue(schedule.joinToString("\n"), week1 in 0 until bye && bye < week3)
        // Comets and Sentinels in one row would be a game without the chosen team, so the list
        // would not be filtered.
        assertTrue(schedule.joinToString("\n"), schedule.none { it.contains("Comets") && it.contains("Sentinels") })
        ScreenData.close(main)
    }

    @Test
    fun filtersPickAWeeksGamesByTeamConferenceOrDivisionJoinedWithOr() {
        // The ids are sorted so the checks do not depend on the order getFilteredGames returns.
        fun ids(week: String, vararg filters: GameFilter) =
            GameDataSource.getFilteredGames(filters.toList(), week).map { it.id }.sorted()
        val team = { id: Int -> GameFilter(GameFilterType.team, id) }
        val conference = { id: Int -> GameFilter(GameFilterType.conference, id) }
        val division = { id: Int -> GameFilter(GameFilterType.division, id) }

        assertEquals(listOf(1008), ids("Week 3", team(7)))
        assertEquals(listOf(1006, 1007), ids("Week 2", conference(2)))
        assertEquals(listOf(1012, 1014), ids("Week 4", division(22)))
        // A game between two teams of the division comes once.
        assertEquals(listOf(1004), ids("Week 1", division(22)))
        // Filters join with or: team 3 adds game 1013 to division 22's 1012 and 1014.
        assertEquals(listOf(1012, 1013, 1014), ids("Week 4", team(3), division(22)))
        // With neither week nor date, all the team's games; with both, the week's on that day.
        val all = GameDataSource.getGamesForTeam(TeamDataSource.getTeamById(7)!!).map { it.id }
        // Compared unsorted, so getFilteredGames must keep getGamesForTeam's order as well as its
        // games.
        assertEquals(all, GameDataSource.getFilteredGames(listOf(team(7))).map { it.id })
        // The day comes from game 1008's own start, so the date filter matches it on whatever day
        // the test runs.
        val day = LocalDate(GameDataSource.getGameById(1008)!!.start.millis)
        assertEquals(listOf(1008), GameDataSource.getFilteredGames(listOf(team(7)), "Week 3", day).map { it.id })
    }

    @Test
    fun clearLeavesNoFilterAndTheListShowsTheWholeWeek() {
        // A saved team filter gives clear something to remove.
        GameFilter.save(listOf(GameFilter(GameFilterType.team, 7)))
        val filter = ScreenData.open<GameFilterActivity>()
        // clickMenuItem runs the activity's handling of the clear item without opening the menu.
        shadowOf(filter.get()).clickMenuItem(R.id.menu_clear)
        assertTrue(filter.get().isFinishing)
        ScreenData.close(filter)

        // No filter is left, and the empty list given to getFilteredGames returns all four week 3
        // games.
        assertEquals(emptyList<GameFilter>(), GameFilter.all)
        assertEquals(listOf(1008, 1009, 1010, 1011), GameDataSource.getFilteredGames(GameFilter.all, "Week 3").map { it.id }.sorted())
    }
}
