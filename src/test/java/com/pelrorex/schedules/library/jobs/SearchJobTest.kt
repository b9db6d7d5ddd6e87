/*
 * Sends ACTION_SEARCH intents to TeamListActivity and GameFilterActivity under Robolectric and
 * checks how many rows each list keeps. The first search in the team-list test arrives with the
 * start intent. Later searches go through newIntent, and the main looper is then idled so the
 * filtered adapter is in place before its item count is read.
 */
package com.pelrorex.schedules.library.jobs

import android.app.SearchManager
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.ui.ScreenData
import com.pelrorex.schedules.library.ui.ScreenData.close
import com.pelrorex.schedules.library.ui.ScreenData.open
import com.pelrorex.schedules.library.ui.ScreenData.runUntil
import com.pelrorex.schedules.library.ui.ScreenData.shows
import com.pelrorex.schedules.library.ui.ScreenData.texts
import com.pelrorex.schedules.library.ui.activities.GameFilterActivity
import com.pelrorex.schedules.library.ui.activities.TeamListActivity
import com.pelrorex.scores.football.schedule.buffalo.bills.R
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

/** A search reaching the team list screen and the game filter, each narrowing what it shows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ScreenData.PHONE)
class SearchJobTest {

    @Before
    fun setUp() = ScreenData.load()

    @After
    fun tearDown() = ScreenData.finish()

    /**
     * The query goes in the SearchManager.QUERY extra of an ACTION_SEARCH intent, which newIntent
     * delivers.
     */
    private fun search(query: String) = Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)

    @Test
    fun aSearchThatStartsTheTeamListShowsTheMatchingTeams() {
        val screen = open<TeamListActivity> { action = Intent.ACTION_SEARCH; putExtra(SearchManager.QUERY, "mil") }
        val list = ScreenData.list(screen.get().findViewById(R.id.fragmentContainer))!!
        // Both the adapter count and the laid-out children must reach 1, so the check also waits
        // for the list to draw.
        assertTrue(runUntil { list.adapter!!.itemCount == 1 && list.childCount == 1 })
        // mil matches only Milwaukee Millers.
        assertTrue(texts(list).toString(), shows(list, "Milwaukee Millers"))

        // An empty search shows every team again.
        screen.newIntent(search(""))
        shadowOf(Looper.getMainLooper()).idle()
        // All 8 teams come back.
        assertEquals(8, list.adapter!!.itemCount)
        close(screen)
    }

    @Test
    fun aSearchInTheGameFilterNarrowsConferencesDivisionsAndTeams() {
        val screen = open<GameFilterActivity>()
        val list = screen.get().findViewById<RecyclerView>(R.id.list)
        screen.newIntent(search("north"))
        shadowOf(Looper.getMainLooper()).idle()
        // Headers "Conferences" and "Divisions", North Conference, North East and North West.
        assertEquals(5, list.adapter!!.itemCount)
        // The adapter count is right at once, but the children take a layout pass, so they are
        // waited for.
        assertTrue(runUntil { list.childCount == 5 })
        assertTrue(texts(list).toString(), shows(list, "North Conference", "North East", "North West"))
        assertFalse(texts(list).toString(), shows(list, "Teams"))

        // A search that matches nothing leaves an empty list rather than failing.
        screen.newIntent(search("zzz"))
        shadowOf(Looper.getMainLooper()).idle()
        // The adapter holds zero items, not even headers.
        assertEquals(0, list.adapter!!.itemCount)
        close(screen)
    }
}
