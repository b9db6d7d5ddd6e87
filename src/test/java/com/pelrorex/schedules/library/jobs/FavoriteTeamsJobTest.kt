/*
 * Exercises favourite teams from both ends. A star on a TeamListActivity row adds the team to
 * TeamFavorites: the ids are saved under team_ids, a team_fave topic is subscribed and a per-team
 * notification channel is created. The star on TeamActivity undoes all three. Other tests check
 * that favourites sort first in the team list and reorder a day's games in the games list, and
 * that a favourite id the league lacks gets no channel. tearDown clears the favourites and saves,
 * so favourites added by one test do not carry into the next.
 */
package com.pelrorex.schedules.library.jobs

import android.app.NotificationManager
import android.content.Context
import android.view.View
import com.google.firebase.messaging.FirebaseMessaging
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.jobs.JobScreens.openMain
import com.pelrorex.schedules.library.jobs.JobScreens.waitForTitle
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.peristence.SettingsDataSource
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.ui.ScreenData
import com.pelrorex.schedules.library.ui.activities.TeamActivity
import com.pelrorex.schedules.library.ui.activities.TeamListActivity
import com.pelrorex.schedules.library.ui.fragments.GameListFragment
import com.pelrorex.schedules.library.ui.views.TeamFavoriteView
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Job 3, favourite teams, starred from the team list and un-starred on the team page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ScreenData.PHONE)
class FavoriteTeamsJobTest {

    /**
     * Looked up on every use, so each check sees the channels as they are at that moment.
     */
    private val notifications get() =
        RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun setUp() = ScreenData.load()

    @After
    fun tearDown() {
        TeamFavorites.teamIds.clear()
        TeamFavorites.save()
        ScreenData.finish()
    }

    /**
     * Collects the TeamFavoriteView rows under the list; the ordering checks take the first rows
     * it returns.
     */
    private fun teamRows(screen: TeamListActivity): List<TeamFavoriteView> =
        ScreenData.views(ScreenData.list(screen.findViewById(R.id.fragmentContainer))).filterIsInstance<TeamFavoriteView>()

    @Test
    fun aStarInTheTeamListMakesAFavouriteAndTheTeamPageStarUndoesIt() {
        val list = ScreenData.open<TeamListActivity>()
        val row = teamRows(list.get()).first { ScreenData.shows(it, "Armadillos") }
        // The click goes to the star inside the row.
        row.findViewById<View>(R.id.favoriteView).performClick()

        assertTrue(ScreenData.runUntil { TeamFavorites.isFavorite(7) })
        // The ids are stored comma-joined: 1 first, then the newly added 7.
        assertEquals("1,7", SettingsDataSource.loadJson("team_ids"))
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains("team_fave_7"))
        // Each favourite's notification channel is named "chn_" plus the team id.
        assertTrue(notifications.notificationChannels.any { it.id == "chn_7" })
        ScreenData.close(list)

        // Opened again, the list has the favourites (Buffalo, the first run's, and the Armadillos) first.
        val again = ScreenData.open<TeamListActivity>()
        // Each row's texts are joined, so contains can find the team name anywhere in the row.
        val top = teamRows(again.get()).take(2).map { ScreenData.texts(it).joinToString(" ") }
        assertTrue(top.toString(), top[0].contains("Armadillos") && top[1].contains("Blizzard"))
        ScreenData.close(again)

        val team = ScreenData.open<TeamActivity> { putExtra(TeamActivity.EXTRA_TEAM_ID, 7) }
        // The star on the team page toggles the same favourite off.
        team.get().findViewById<View>(R.id.toolbarFavoriteIcon).performClick()
        assertTrue(ScreenData.runUntil { !TeamFavorites.isFavorite(7) })
        // Only 1 remains, and the topic and the channel for 7 are gone with it.
        assertEquals("1", SettingsDataSource.loadJson("team_ids"))
        assertFalse(FirebaseMessaging.getInstance().subscribedTopics.contains("team_fave_7"))
        assertTrue(notifications.notificationChannels.none { it.id == "chn_7" })
        ScreenData.close(team)
    }

    @Test
    fun favouritesComeFirstInTheTeamListAndWithinADayOfGames() {
        // The favourites are added through TeamFavorites directly, not through the list's stars.
        TeamFavorites.add(Sports.teamsById[8]!!)
        TeamFavorites.add(Sports.teamsById[3]!!)
        val list = ScreenData.open<TeamListActivity>()
        // With Buffalo, the first run's favourite: the three favourites by name, then the others.
        val first = teamRows(list.get()).take(4).map { ScreenData.texts(it).joinToString(" ") }
        // The first three rows are the favourites in name order; the fourth is the first of the
        // other teams.
        assertTrue(first.toString(), first[0].contains("Blizzard") && first[1].contains("Comets") &&
            first[2].contains("Thunder") && first[3].contains("Armadillos"))
        ScreenData.close(list)

        // Week 4's day with two games: the Thunder's later game comes before the Comets' earlier one
        // only when the Thunder alone are a favourite.
        TeamFavorites.remove(Sports.teamsById[3]!!)
        // The stored banner setting is removed so a value left from an earlier run does not shape
        // the games list.
        Store.editor.remove(Store.ShowTeamNotificationBanner.name).commit()
        val main = openMain()
        // Moves the games list on one week, and the test waits for the Week 4 title.
        main.get().findViewById<View>(R.id.toolbarNavNext).performClick()
        assertTrue(waitForTitle(main.get(), "Week 4"))
        val fragment = ScreenData.fragment<GameListFragment>(main.get())!!
        // The order of the game objects is read from the private items field by reflection;
        // entries that are not Game are dropped.
        val field = GameListFragment::class.java.getDeclaredField("items").apply { isAccessible = true }
        val games = (field.get(fragment) as List<*>).filterIsInstance<Game>().map { it.id }
        // Week 4's games in the order the list holds them once only the Thunder are a favourite.
        assertEquals(listOf(1012, 1014, 1013, 1015), games)
        ScreenData.close(main)
    }

    @Test
    fun aFavouriteTheLeagueDoesNotKnowGetsNoChannel() {
        // A copy of team 7 under id 99, an id that Sports.teamsById lacks.
        TeamFavorites.add(Sports.teamsById[7]!!.copy(id = 99))
        assertTrue(TeamFavorites.isFavorite(99))
        // The favourite is recorded, yet no channel is made for the unknown id.
        assertTrue(notifications.notificationChannels.none { it.id == "chn_99" })
        assertNull(Sports.teamsById[99])
    }
}
