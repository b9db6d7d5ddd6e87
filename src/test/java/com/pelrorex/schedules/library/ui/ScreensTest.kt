/*
 * Each test gives the activity its launch extras in the lambda passed to open, reads the screen's
 * views and closes the controller it opened. Checks on content that may arrive after the screen
 * opens are passed to runUntil, whose Boolean result is asserted. ScreenData.load runs before
 * every test and ScreenData.finish after it.
 */
package com.pelrorex.schedules.library.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import com.pelrorex.schedules.library.ui.activities.StatDetailActivity
import com.pelrorex.schedules.library.ui.activities.TeamActivity
import com.pelrorex.schedules.library.ui.draft.DraftPickDetailActivity
import com.pelrorex.schedules.library.ui.ScreenData.BUFFALO
import com.pelrorex.schedules.library.ui.ScreenData.LIVE_GAME
import com.pelrorex.schedules.library.ui.ScreenData.close
import com.pelrorex.schedules.library.ui.ScreenData.open
import com.pelrorex.schedules.library.ui.ScreenData.runUntil
import com.pelrorex.schedules.library.ui.ScreenData.shows
import com.pelrorex.schedules.library.ui.ScreenData.texts
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Each activity opened from the intent the app gives it, with the league in the database, showing
 * that data (the main screen, the game page, the team list, the filters and the alarm's screen are
 * opened by their jobs' tests).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ScreenData.PHONE)
class ScreensTest {

    @Before
    fun setUp() = ScreenData.load()

    @After
    fun tearDown() = ScreenData.finish()

    @Test
    fun splashStartsTheMainScreenWithTheGameOfTheLaunch() {
        // The splash gets the game id under "gid" and must hand the same id on to the main screen.
        val splash = open<SplashActivity> { putExtra("gid", LIVE_GAME) }
        val shadow = shadowOf(splash.get())
        // The start is checked through runUntil rather than at once, because the splash may start
        // the next screen only some time after opening.
        assertTrue(runUntil { shadow.peekNextStartedActivity() != null })
        // Unlike peekNextStartedActivity, nextStartedActivity takes the intent off Robolectric's
        // queue, so this reads the one intent the check above found.
        val next = shadow.nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // 0 is the fallback when the extra is missing, so a dropped game id fails here rather than
        // reading as some game.
        assertEquals(LIVE_GAME, next.getIntExtra("gid", 0))
        // Checked after the start, so the tagline must still be on the splash window once it has
        // launched the main screen.
        assertTrue(shows(splash.get().window.decorView, splash.get().getString(R.string.splash_tagline)))
        close(splash)
    }

    @Test
    fun teamScreenShowsTheTeamAndItsRecord() {
        val team = open<TeamActivity> { putExtra(TeamActivity.EXTRA_TEAM_ID, BUFFALO) }
        val info = team.get().findViewById<TextView>(R.id.teamInfo).text.toString()
        // The text itself is the failure message, so a failed run shows what the screen wrote.
        assertTrue(info, info.contains("Blizzard"))
        // The record must appear as two numbers joined by a dash, for example "10-7".
        assertTrue(info, info.contains(Regex("\\d+-\\d+")))
        close(team)
    }

    @Test
    fun statDetailScreenShowsTheLeadersOfTheCategory() {
        // The stats are awaited before the screen opens, so the table has data to show.
        ScreenData.awaitStats()
        val screen = open<StatDetailActivity> {
            putExtra("cat", "Passing")
            putExtra("index", 0)
        }
        // The cast gives access to supportActionBar, whose title must be the category passed in
        // "cat".
        val activity = screen.get() as AppCompatActivity
        assertEquals("Passing", activity.supportActionBar!!.title)
        val table = activity.findViewById<View>(R.id.statsList)
        // Both the player and the number must be shown; the table's texts are only the failure
        // message.
        assertTrue(texts(table).toString(), runUntil { shows(table, "J. Hollis", "738") })
        close(screen)
    }

    @Test
    fun draftPickScreenShowsThePickFromTheApi() {
        val screen = open<DraftPickDetailActivity> { putExtra("draft_id", 1) }
        val activity = screen.get()
        assertTrue(runUntil { shows(activity.findViewById(R.id.schoolView), "Northern Tech") })
        // Read once, without runUntil, because it is checked only after the school has appeared.
        assertTrue(shows(activity.findViewById(R.id.pickView), "Round 1, Pick 1"))
        close(screen)
    }
}
