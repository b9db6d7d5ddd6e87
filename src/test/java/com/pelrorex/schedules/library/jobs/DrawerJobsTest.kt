/*
 * Opens MainActivity on the loaded data and, in each test, runs one drawer job before checking the
 * resulting screen. The jobs are the team list with a team's page, standings tabs and their
 * rebinding, stat leaders with the title switch to teams, news with a delayed link, and the draft
 * list. Two further tests cover the screen chosen at launch or by an app value. Tests store the
 * MainActivity controller in main, which tearDown closes, and they read the current activity
 * through it. setUp turns on Sports' live updates before every test.
 */
package com.pelrorex.schedules.library.jobs

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.ui.ScreenData
import com.pelrorex.schedules.library.ui.ScreenData.close
import com.pelrorex.schedules.library.ui.ScreenData.fragment
import com.pelrorex.schedules.library.ui.ScreenData.open
import com.pelrorex.schedules.library.ui.ScreenData.runUntil
import com.pelrorex.schedules.library.ui.ScreenData.shows
import com.pelrorex.schedules.library.ui.ScreenData.texts
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.StatDetailActivity
import com.pelrorex.schedules.library.ui.activities.TeamActivity
import com.pelrorex.schedules.library.ui.draft.DraftFragment
import com.pelrorex.schedules.library.ui.draft.DraftPickDetailActivity
import com.pelrorex.schedules.library.ui.fragments.NewsFragment
import com.pelrorex.schedules.library.ui.fragments.StandingsFragment
import com.pelrorex.schedules.library.ui.stats.StatLeadersFragment
import com.pelrorex.schedules.library.ui.team.TeamListFragment
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import leagueapi.LeagueApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Each job of the drawer as its user runs it: the main screen on the stand-in's data, the drawer
 * item chosen, then what the screen shows after the user's action.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ScreenData.PHONE)
class DrawerJobsTest {

    /**
     * Set by each test. tearDown checks isInitialized because a test that fails before opening the
     * screen leaves it unset.
     */
    private lateinit var main: ActivityController<MainActivity>
    /**
     * A getter, so it always returns the activity of whichever controller main currently holds.
     */
    private val activity get() = main.get()

    @Before
    fun setUp() {
        ScreenData.load()
        // The flag is set before any screen opens, so every screen starts with live updates
        // enabled.
        Sports.isLiveUpdatesEnabled = true
    }

    @After
    fun tearDown() {
        if (::main.isInitialized) close(main)
        ScreenData.finish()
    }

    /**
     * Assigns a fresh MainActivity to main without closing any earlier one, so call it at most
     * once per test.
     */
    private fun openDrawerItem(id: Int) {
        main = open<MainActivity>()
        val nav = activity.findViewById<NavigationView>(R.id.navigationView)
        nav.menu.performIdentifierAction(id, 0)
        // The drawer switches the screen on the main thread's next turn.
        assertTrue(runUntil { nav.checkedItem?.itemId == id && activity.supportFragmentManager.fragments.any { it.isResumed && it.view != null && it.javaClass != com.pelrorex.schedules.library.ui.fragments.GameListFragment::class.java } })
    }

    /**
     * Reads the tab titles of the first TabLayout found under root. With no TabLayout it returns
     * an empty list, so callers can poll before the tabs exist.
     */
    private fun tabs(root: View?): List<String> {
        val tabs = ScreenData.views(root).filterIsInstance<TabLayout>().firstOrNull() ?: return emptyList()
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    @Test
    fun teamsListFavouriteFirstAndATeamOpensItsPageWithTabsAndTickets() {
        openDrawerItem(R.id.drawer_teams)
        assertEquals(R.id.drawer_teams, activity.findViewById<NavigationView>(R.id.navigationView).checkedItem!!.itemId)
        val list = ScreenData.list(fragment<TeamListFragment>(activity)!!.view)!!
        assertTrue(runUntil { list.childCount > 0 })
        // Eight teams in all. itemCount is used because only laid-out rows are children, and
        // childCount may be smaller.
        assertEquals(8, list.adapter!!.itemCount)
        assertTrue(texts(list.getChildAt(0)).toString(), shows(list.getChildAt(0), "Blizzard"))

        (0 until list.childCount).map { list.getChildAt(it) }.first { shows(it, "Comets") }.performClick()
        val teamIntent = shadowOf(activity).nextStartedActivity
        assertEquals(TeamActivity::class.java.name, teamIntent.component!!.className)
        val team = Robolectric.buildActivity(TeamActivity::class.java, teamIntent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // A count of four tabs proves the team page built its full pager.
        assertEquals(4, tabs(team.get().window.decorView).size)
        // The Standings tab holds the table of the team's conference, the team in it.
        team.get().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val table = team.get().findViewById<View>(R.id.standingsTable)
        assertTrue(texts(table).toString(), runUntil { shows(table, "North Conference", "Comets") })
        team.get().findViewById<View>(R.id.toolbarTicketIcon).performClick()
        val tickets = shadowOf(team.get()).nextStartedActivity
        // The ticket icon fires an ACTION_VIEW intent, and its address is matched exactly.
        assertEquals(Intent.ACTION_VIEW, tickets.action)
        assertEquals("https://tickets.league-data.example/lfl/cle", tickets.dataString)
        close(team)
    }

    @Test
    fun standingsShowATabPerGroupFromTheApiEachATableOfItsTeams() {
        // Emptying Sports' standings first means the two tabs can only come from the API load, not
        // from data already held.
        Sports.setStandings(emptyList())
        openDrawerItem(R.id.drawer_standings)
        val screen = fragment<StandingsFragment>(activity)!!
        assertTrue(runUntil { tabs(screen.view) == listOf("Conference", "Division") })
        assertTrue(runUntil { shows(screen.view, "Blizzard", "PCT") })
        // Sports ends up holding the same group titles that the tabs show.
        assertEquals(listOf("Conference", "Division"), Sports.standings.map { it.title })
    }

    @Test
    fun standingsHeadersFirstSentWithoutValuesShowTheirTitlesOnceTheValuesCome() {
        openDrawerItem(R.id.drawer_standings)
        val screen = fragment<StandingsFragment>(activity)!!
        assertTrue(runUntil { shows(screen.view, "North Conference", "Blizzard", "PCT") })
        val standings = Sports.standings
        // Keeps only header rows and strips their values, so team rows vanish and the headers
        // arrive without titles or columns.
        Sports.setStandings(standings.map { it.copy(rows = it.rows!!.filter { r -> r.isHeaderRow }.map { r -> r.copy(values = null) }) })
        // Blizzard disappearing proves the stripped standings were bound.
        assertTrue(runUntil { !shows(screen.view, "Blizzard") })
        // The same header rows are bound again, now with their title and columns.
        Sports.setStandings(standings)
        assertTrue(texts(screen.view).toString(), runUntil { shows(screen.view, "North Conference", "Blizzard", "PCT") })
    }

    @Test
    fun statLeadersShowPlayerCategoriesAndTheTitleSwitchesToTeamsAndARowOpensTheDetail() {
        openDrawerItem(R.id.drawer_stats)
        val screen = fragment<StatLeadersFragment>(activity)!!
        // The screen first shows the three player categories.
        assertTrue(runUntil { tabs(screen.view) == listOf("Passing", "Rushing", "Receiving") })
        // A click on the toolbar itself switches from players to teams. The looper is idled so the
        // switch runs before the title and tabs are read.
        activity.findViewById<View>(R.id.sportsToolbar).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Team Stats", (activity as AppCompatActivity).supportActionBar!!.title)
        assertEquals(listOf("Offense", "Defense"), tabs(screen.view))

        // The test waits for a visible row, then clicks the first one. The detail's "cat" extra
        // carries the category of that row, Offense here.
        assertTrue(runUntil { ScreenData.views(screen.view).any { it is com.pelrorex.schedules.library.ui.stats.SingleStatRowView && it.isShown } })
        ScreenData.views(screen.view).first { it is com.pelrorex.schedules.library.ui.stats.SingleStatRowView && it.isShown }.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(StatDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("Offense", detail.getStringExtra("cat"))
    }

    @Test
    fun newsShowTheLeagueStoriesAndATapTellsTheUserThenOpensTheLink() {
        openDrawerItem(R.id.drawer_news)
        val screen = fragment<NewsFragment>(activity)!!
        assertTrue(runUntil { shows(screen.view, "Week 3 under way") })
        // The news screen has two tabs, and only the visible one has a shown list with children.
        assertEquals(2, tabs(screen.view).size)
        // The story list is taken as the first shown RecyclerView with children, so a list on a
        // hidden tab is skipped.
        val story = ScreenData.views(screen.view).filterIsInstance<RecyclerView>().first { it.isShown && it.childCount > 0 }
        story.getChildAt(0).performClick()
        // The link opens after the notice has been up for 1.5 s.
        assertTrue(runUntil(5) { shadowOf(activity).peekNextStartedActivity() != null })
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        // The actual address is the assertion message, so a failure shows it.
        assertTrue(link.dataString, link.dataString!!.startsWith("https://news.league-data.example/lfl/"))
    }

    @Test
    fun draftListsPicksByRoundAndAPickOpensItsDetail() {
        openDrawerItem(R.id.drawer_draft)
        val screen = fragment<DraftFragment>(activity)!!
        val list = screen.requireView().findViewById<RecyclerView>(R.id.list)
        // More than one child means the picks, not just a header, are laid out.
        assertTrue(runUntil { list.childCount > 1 })
        // The list opens on the round under way, with the pick on the clock shown above it.
        assertTrue(texts(list).toString(), runUntil { shows(list, "Round 2", "Ethan Brooks") })
        // The clock layout is visible while a pick is on the clock.
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.clockLayout).visibility)
        (0 until list.childCount).map { list.getChildAt(it) }.first { shows(it, "Ethan Brooks") }.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(DraftPickDetailActivity::class.java.name, detail.component!!.className)
        // Ethan Brooks' pick has draft id 9 in the loaded data.
        assertEquals(9, detail.getIntExtra("draft_id", 0))
    }

    @Test
    fun aNewsLaunchDoesNotTakeBackTheScreenTheUserChoseOnResume() {
        // The launch action asks for the news screen instead of the drawer's default.
        main = open<MainActivity> { action = "com.pelrorex.schedules.action.NEWS" }
        assertTrue(runUntil { fragment<NewsFragment>(activity)?.view != null })
        val nav = activity.findViewById<NavigationView>(R.id.navigationView)
        nav.menu.performIdentifierAction(R.id.drawer_standings, 0)
        assertTrue(runUntil { fragment<StandingsFragment>(activity)?.view != null })
        // Pausing and resuming replays onResume. The launch action must not pull the screen back
        // to news, so standings must still be checked.
        main.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.drawer_standings, nav.checkedItem!!.itemId)
        assertTrue(fragment<StandingsFragment>(activity) != null)
    }

    @Test
    fun theDefaultMenuSentByTheAppUpdatePicksTheFirstScreen() {
        // With app value "t" set to "stand", the data is loaded again so the launch reads the
        // value and opens standings.
        LeagueApiServer.setAppValue("t", "stand")
        ScreenData.load()
        try {
            main = open<MainActivity>()
            assertEquals(R.id.drawer_standings, activity.findViewById<NavigationView>(R.id.navigationView).checkedItem!!.itemId)
            assertTrue(fragment<StandingsFragment>(activity) != null)
        } finally {
            LeagueApiServer.setAppValue("t", null)
            Store.editor.remove(Store.DefaultMenu.name).commit()
        }
    }
}
