/*
 * Drives the settings part of MainActivity under Robolectric. settingsScreen starts it with the
 * showSettings extra; rows are tapped, a SelectDialog option is clicked, and the stored result is
 * read back through LocalStore.settings. Rows that restart the screen leave an intent behind, and
 * restart() turns that intent into a new MainActivity so the applied setting can be checked there.
 * Each controller built is kept in opened so teardown can close those still alive. Teardown then
 * writes setUp's values again before ScreenData.finish().
 */
package com.pelrorex.schedules.library.jobs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.ScreenData
import com.pelrorex.schedules.library.ui.ScreenData.close
import com.pelrorex.schedules.library.ui.ScreenData.open
import com.pelrorex.schedules.library.ui.ScreenData.runUntil
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.fragments.selectdialog.SelectDialog
import com.pelrorex.schedules.library.utils.LocalStore
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The settings screen's rows: what each stores in Settings, read back from the store, and how the
 * screen that the restarting rows bring up applies it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ScreenData.PHONE)
class SettingsJobTest {

    /**
     * Collects each controller restart builds, for tearDown to close.
     */
    private val opened = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        ScreenData.load()
        Settings.get.apply {
            // Known start values, so each test knows what the rows show before it changes them.
            showTV = "game_screen_list"; timeZone = "auto"; keepScreenOn = false
            showHiddenFeatures = false; showLogos = false; showLongTeamNames = false
        }
        Settings.save()
    }

    @After
    fun tearDown() {
        // Only controllers whose activity is not yet destroyed are closed.
        opened.forEach { if (!it.get().isDestroyed) close(it) }
        // Calling setUp again writes the start values back before the data is cleared.
        setUp()
        ScreenData.finish()
    }

    private fun settingsScreen(): MainActivity {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("showSettings", true)
        return restart(intent)
    }

    private fun restart(intent: Intent): MainActivity {
        // setup() takes the activity through create, start and resume; idling then runs the work
        // it posted.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        opened += controller
        return controller.get()
    }

    private fun choose(label: String) {
        // The dialog that the last row click opened; the cast fails if some other kind of dialog
        // is latest.
        val dialog = ShadowDialog.getLatestDialog() as SelectDialog
        val list = dialog.findViewById<RecyclerView>(R.id.list)
        // The dialog's list fills after it shows, so its rows are waited for.
        assertTrue(runUntil { list.childCount > 0 })
        (0 until list.childCount).map { list.getChildAt(it) as RadioButton }
            .first { it.text.toString().startsWith(label) }.performClick()
        // Once the posted work runs, clicking an option must have closed the dialog.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun choiceRowsOpenTheDialogAndStoreTheChoice() {
        val screen = settingsScreen()
        screen.findViewById<View>(R.id.tvRow).performClick()
        choose("Game list")
        // The choice is stored as game_list, and the two derived flags follow it: TV in the list,
        // not on the game screen.
        assertEquals("game_list", LocalStore.settings!!.showTV)
        assertTrue(Settings.get.showTvInGameList)
        assertFalse(Settings.get.showTvOnGameScreen)
        assertEquals("Game list", text(screen, R.id.tvValue))

        // The time zone comes from R.raw.timezones; choosing one restarts on settings, which shows it.
        screen.findViewById<View>(R.id.timeZoneRow).performClick()
        choose("Alaska")
        // Alaska is stored as the zone id America/Anchorage.
        assertEquals("America/Anchorage", LocalStore.settings!!.timeZone)
        val next = shadowOf(screen).nextStartedActivity
        assertTrue(next.getBooleanExtra("showSettings", false))
        // The restarted screen is built from the recorded intent and shows the chosen zone's
        // label.
        assertTrue(text(restart(next), R.id.timeZoneValue).startsWith("Alaska"))
    }

    @Test
    fun keepScreenOnIsStoredAndAppliedByTheRestartedScreen() {
        val screen = settingsScreen()
        // The window flag is off while keepScreenOn is false.
        assertEquals(0, screen.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        screen.findViewById<View>(R.id.keepScreenOnRow).performClick()
        // This row changes the setting at once, without a dialog.
        assertTrue(LocalStore.settings!!.keepScreenOn)
        val restarted = restart(shadowOf(screen).nextStartedActivity)
        // The new screen's window has the flag set.
        assertTrue(restarted.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals("Yes", text(restarted, R.id.keepScreenOnValue))
    }

    @Test
    fun logoAndLongNameRowsShowOnlyWithHiddenFeatures() {
        var screen = settingsScreen()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.logosRow).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.longNameRow).visibility)

        // The rows show only on a screen created after showHiddenFeatures is saved, so a second
        // settings screen is opened.
        Settings.get.showHiddenFeatures = true
        Settings.save()
        screen = settingsScreen()
        // Logos shows Yes even though setUp stored false, and the store ends with showLogos true.
        assertEquals("Yes", text(screen, R.id.logosValue))
        // One tap turns long names from No to Yes.
        screen.findViewById<View>(R.id.longNameRow).performClick()
        assertEquals("Yes", text(screen, R.id.longNameValue))
        assertTrue(LocalStore.settings!!.showLongTeamNames)
        assertTrue(LocalStore.settings!!.showLogos)
    }

    @Test
    fun aStoredTimeZoneThatIsNotOfferedShowsAsAutomatic() {
        // A zone id that no option in the dialog carries.
        Settings.get.timeZone = "Mars/Olympus_Mons"
        Settings.save()
        assertEquals("Automatic", text(settingsScreen(), R.id.timeZoneValue))
    }
}
