/*
 * Drives the game page under Robolectric. A tap on the live game's row in the main list records an
 * intent carrying the game id in the "gid" extra, and that intent builds GameActivity. The test
 * then checks the page's header, field view, tabs, pager and home-team link. A second test feeds
 * GameMatchupFragment two updates through onGameUpdated to see the odds line hide and return. A
 * third opens the page with an id that matches no game.
 */
package com.pelrorex.schedules.library.jobs

import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.pelrorex.schedules.library.jobs.JobScreens.openMain
import com.pelrorex.schedules.library.ui.ScreenData
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.activities.TeamActivity
import com.pelrorex.schedules.library.ui.fragments.gamestats.GameMatchupFragment
import com.pelrorex.schedules.library.ui.views.FootballFieldView
import com.pelrorex.scores.football.schedule.buffalo.bills.R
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

/** Job 4, the game page, opened by tapping the game under way (1009, Mariners at Blizzard). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ScreenData.PHONE)
class GamePageJobTest {

    @Before
    fun setUp() = ScreenData.load()

    @After
    fun tearDown() = ScreenData.finish()

    @Test
    fun aTappedLiveGameOpensItsPageWithScoreFieldTabsAndDrivesNewestFirst() {
        val main = openMain()
        val activity = main.get()
        // Only rows currently attached to the RecyclerView are searched, so the live game must be
        // among those laid out.
        val list = JobScreens.gameList(activity)!!
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { ScreenData.shows(it, "Mariners", "Blizzard") }
        row.performClick()
        // The start can come after a posted step, so the test waits with peekNextStartedActivity,
        // which leaves the intent in place for nextStartedActivity to take.
        assertTrue(ScreenData.runUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(GameActivity::class.java.name, intent.component!!.className)
        // 0 is the default, so a missing extra fails here instead of matching.
        assertEquals(1009, intent.getIntExtra("gid", 0))

        main.pause()
        val game = Robolectric.buildActivity(GameActivity::class.java, intent).setup()
        val page = game.get()
        val header = page.findViewById<View>(R.id.gameHeaderView)
        // The header must show both team names and the scores 10 and 17; its texts are the failure
        // message.
        assertTrue(ScreenData.texts(header).toString(), ScreenData.shows(header, "Mariners", "Blizzard", "10", "17"))
        val field = ScreenData.views(tabsParent(page)).filterIsInstance<FootballFieldView>()
        // Only a field view that is shown and is a direct child of the tabs' container counts.
        assertTrue("the field is not shown for a live game", field.any { it.isShown && it.parent == tabsParent(page) })

        val tabs = page.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Matchup", "Plays", "Scoring", "Stats", "Player Stats"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The page opens on the second tab, Plays, not on Matchup.
        assertEquals(1, tabs.selectedTabPosition)

        // The plays come from the page's own /req/game fetch, 500 ms after resume: the newest drive is on top.
        val pager = page.findViewById<View>(R.id.viewPager)
        // Waiting for the newest play's text covers the delay before the fetched plays are shown.
        assertTrue(ScreenData.runUntil { ScreenData.shows(pager, "J. Hollis pass to K. Osei for 3 yards.") })
        val plays = ScreenData.texts(pager)
        val newest = plays.indexOfFirst { it.contains("J. Hollis pass to K. Osei for 3 yards.") }
        val oldest = plays.indexOfFirst { it.contains("T. Brandt 9 yard run, touchdown.") }
        // The oldest play may be off screen and missing from the texts, which gives -1 and is
        // accepted; when present it must come after the newest.
        assertTrue(plays.toString(), oldest == -1 || newest < oldest)
        // The matchup's line reads from the home side: the home team's name, then its spread.
        assertTrue(plays.toString(), ScreenData.runUntil { ScreenData.texts(pager).contains("BUF -3 O/U 45.5") })

        // The home side links to team 1, the home team of game 1009.
        page.findViewById<View>(R.id.homeLayout).performClick()
        val team = shadowOf(page).nextStartedActivity
        assertEquals(TeamActivity::class.java.name, team.component!!.className)
        assertEquals(1, team.getIntExtra(TeamActivity.EXTRA_TEAM_ID, 0))
        // The game page is closed before the main screen it was opened from.
        ScreenData.close(game)
        ScreenData.close(main)
    }

    /** The page's own views above the pager: the toolbar, header, field and tabs. */
    private fun tabsParent(page: GameActivity): View = page.findViewById<View>(R.id.tabLayout).parent as View

    @Test
    fun oddsMissingFromOneUpdateShowAgainWhenALaterUpdateBringsThem() {
        val page = ScreenData.open<GameActivity> { putExtra("gid", ScreenData.LIVE_GAME) }
        // The matchup fragment's view exists only some time after setup, so it is waited for
        // before the odds view is looked up.
        assertTrue(ScreenData.runUntil { ScreenData.fragment<GameMatchupFragment>(page.get())?.view != null })
        val matchup = ScreenData.fragment<GameMatchupFragment>(page.get())!!
        val odds = matchup.requireView().findViewById<TextView>(R.id.upperRightTextView)
        val game = page.get().game
        // A copy with odds null is an update that lacks them; the odds view must then be GONE, not
        // just empty.
        matchup.onGameUpdated(game.copy(odds = null))
        assertEquals(View.GONE, odds.visibility)
        // Passing the page's own game again must restore both text and visibility, so hiding on a
        // null is not one-way.
        matchup.onGameUpdated(game)
        assertEquals("BUF -3 O/U 45.5", odds.text.toString())
        assertEquals(View.VISIBLE, odds.visibility)
        ScreenData.close(page)
    }

    @Test
    fun anUnknownGameIdClosesThePage() {
        // No game has id 4242, and the page is already finishing once setup returns.
        val game = ScreenData.open<GameActivity> { putExtra("gid", 4242) }
        assertTrue(game.get().isFinishing)
        ScreenData.close(game)
    }
}
