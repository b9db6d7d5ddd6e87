/*
 * Drives the draft screen's filter through MainActivity. The drawer opens DraftFragment, and its
 * toolbar filter icon launches DraftFilterActivity. Tapping a team row there stores its id in
 * LocalStore.draftFilters. Once the filter screen closes, the list shows only that team's picks
 * until the clear menu item empties the filter again. Another test checks that the thread named
 * "draft" ends when the user switches to the games screen, and a third that an unknown draft_id
 * makes the pick detail finish. tearDown saves an empty filter so a chosen team never carries into
 * another test.
 */
package com.pelrorex.schedules.library.jobs

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.pelrorex.schedules.library.ui.ScreenData
import com.pelrorex.schedules.library.ui.ScreenData.close
import com.pelrorex.schedules.library.ui.ScreenData.fragment
import com.pelrorex.schedules.library.ui.ScreenData.open
import com.pelrorex.schedules.library.ui.ScreenData.runUntil
import com.pelrorex.schedules.library.ui.ScreenData.shows
import com.pelrorex.schedules.library.ui.ScreenData.texts
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.draft.DraftFilterActivity
import com.pelrorex.schedules.library.ui.draft.DraftFragment
import com.pelrorex.schedules.library.ui.draft.DraftPickDetailActivity
import com.pelrorex.schedules.library.utils.LocalStore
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The draft filter as the user opens it from the draft screen's toolbar icon, sets it and clears it, and a
 * pick the stand-in does not know.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ScreenData.PHONE)
class DraftJobTest {

    @Before
    fun setUp() = ScreenData.load()

    @After
    fun tearDown() {
        // The filter is reset before finish, so the next test starts unfiltered.
        LocalStore.saveDraftFilters(emptyList())
        ScreenData.finish()
    }

    /**
     * Clicks the first child row that shows the name, then idles the main looper so work posted by
     * the click runs. Only laid-out children are searched, and first throws if none of them shows
     * the name.
     */
    private fun tapTeam(list: RecyclerView, name: String) {
        (0 until list.childCount).map { list.getChildAt(it) }.first { shows(it, name) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the filter screen built from the intent the icon click recorded. The icon must be
     * shown, or a click on it would prove nothing about what the user can reach.
     */
    private fun tapFilterIcon(main: ActivityController<MainActivity>): ActivityController<DraftFilterActivity> {
        // The icon lives on the main activity's toolbar, so it is found through the MainActivity
        // controller, not through the fragment.
        val icon = main.get().findViewById<View>(R.id.toolbarFilterIcon)
        assertTrue("the filter icon is not shown", icon.isShown)
        icon.performClick()
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(DraftFilterActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(DraftFilterActivity::class.java, intent).setup()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun theFilterKeepsOnlyTheChosenTeamsPicksUntilItIsCleared() {
        val main = open<MainActivity>()
        main.get().findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.drawer_draft, 0)
        // fragment() can be null until the drawer's switch has run, hence the safe call and the
        // wait on its view.
        assertTrue(runUntil { fragment<DraftFragment>(main.get())?.view != null })
        val list = fragment<DraftFragment>(main.get())!!.requireView().findViewById<RecyclerView>(R.id.list)
        // 16 picks in 2 rounds, each round under its header.
        assertTrue(runUntil { list.adapter!!.itemCount == 18 })

        // The Comets only: their picks of both rounds, no one else's.
        val filter = tapFilterIcon(main)
        // Which team rows are laid out depends on the filter list's adapter, and tapTeam searches
        // only those.
        tapTeam(filter.get().findViewById(R.id.list), "Comets")
        close(filter)
        // The stored filter holds team ids; the Comets are id 3.
        assertEquals(listOf(3), LocalStore.draftFilters)
        // Four items: one round header and one Comets pick for each of the two rounds. texts(list)
        // in the message shows what was on screen if the wait fails.
        assertTrue(texts(list).toString(), runUntil { list.adapter!!.itemCount == 4 && shows(list, "Round 1", "Delaney", "Round 2", "Brooks") })

        // Cleared: every pick again.
        val again = tapFilterIcon(main)
        // The clear item is clicked through the shadow, so no menu has to be opened first.
        shadowOf(again.get()).clickMenuItem(R.id.menu_clear)
        close(again)
        // Cleared means an empty list, the same value tearDown writes.
        assertEquals(emptyList<Int>(), LocalStore.draftFilters)
        assertTrue(runUntil { list.adapter!!.itemCount == 18 })
        close(main)
    }

    @Test
    fun leavingTheDraftStopsItsRefreshTimer() {
        // Scans every thread the JVM reports and keeps those named "draft".
        fun draftTimers() = Thread.getAllStackTraces().keys.filter { it.name == "draft" }
        // Draft threads that already exist are set aside, so one left over from earlier work can
        // neither pass nor fail this test.
        val before = draftTimers()
        val main = open<MainActivity>()
        val menu = main.get().findViewById<NavigationView>(R.id.navigationView).menu
        menu.performIdentifierAction(R.id.drawer_draft, 0)
        assertTrue(runUntil { (draftTimers() - before).isNotEmpty() })
        val timers = draftTimers() - before
        // Switching to the games screen leaves the draft.
        menu.performIdentifierAction(R.id.drawer_games, 0)
        // Only the threads this screen started must end; isAlive false means they have finished,
        // not merely paused.
        assertTrue(runUntil { timers.none { it.isAlive } })
        close(main)
    }

    @Test
    fun aPickTheStandInDoesNotKnowClosesTheDetailScreen() {
        // 999 names no pick in the loaded data. The screen finishing on its own is the expected
        // outcome.
        val screen = open<DraftPickDetailActivity> { putExtra("draft_id", 999) }
        assertTrue(runUntil { screen.get().isFinishing })
        close(screen)
    }
}
