/*
 * Robolectric tests of four main-screen and game-page features: the game page's share icon, the
 * server's alert dialog, the store update flow and the one-time info tip. They run on the league
 * that ScreenData.load puts in the database. The server values su and al are set through
 * LeagueApiServer before the data is reloaded, so a test that needs them calls serverSays before
 * it opens any screen. The setup and teardown save and restore shared state: the info tip setting,
 * the record of shown alerts, the server values and the store's update availability. Without that,
 * one test's changes would carry into the next.
 */
package com.pelrorex.schedules.library.jobs

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import com.pelrorex.schedules.library.model.InfoItem
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.ui.ScreenData
import com.pelrorex.schedules.library.ui.ScreenData.LIVE_GAME
import com.pelrorex.schedules.library.ui.ScreenData.UPCOMING_GAME
import com.pelrorex.schedules.library.ui.ScreenData.close
import com.pelrorex.schedules.library.ui.ScreenData.open
import com.pelrorex.schedules.library.ui.ScreenData.runUntil
import com.pelrorex.schedules.library.ui.ScreenData.views
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.views.InfoView
import com.pelrorex.schedules.library.utils.ShareHelper
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import leagueapi.LeagueApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Sharing a game, the server's alert, the app update prompt and the one-time info tip, on the
 * stand-in's data. The alert and the update flag come in /req/app (al, su), from the "app" part
 * of the stand-in's data, which the tests set.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ScreenData.PHONE)
class ShareAlertUpdateJobTest {

    /**
     * The info tip setting as the loaded data leaves it, put back in clear() because the tip test
     * sets it to null and saves it.
     */
    private var infoItemBefore: InfoItem? = null

    @Before
    fun load() {
        // Loads first, so the value remembered below is the one a first run leaves.
        ScreenData.load()
        infoItemBefore = Settings.get.infoItem
        // Forgets which alerts were shown, so an alert id recorded by an earlier test cannot hide
        // the dialog here; commit() writes it at once.
        Store.editor.remove(Store.AlertsShown.name).commit()
    }

    @After
    fun clear() {
        // Returns the server to no update request and no alert, so later loads in other tests
        // fetch neither.
        LeagueApiServer.setAppValue("su", false)
        LeagueApiServer.setAppValue("al", null)
        // AppUpdateManagerFactory keeps this value between tests; the update test's first step
        // relies on it being UPDATE_NOT_AVAILABLE.
        AppUpdateManagerFactory.updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE
        Settings.get.infoItem = infoItemBefore
        Settings.save()
        Store.editor.remove(Store.AlertsShown.name).commit()
        // Runs last, after the settings above are saved.
        ScreenData.finish()
    }

    /** The stand-in's /req/app says these su and al values, and the app's first run fetches it. */
    private fun serverSays(showUpgrade: Boolean, alert: Map<String, String>?) {
        // The values are set before the reload below, which is what reads them.
        LeagueApiServer.setAppValue("su", showUpgrade)
        LeagueApiServer.setAppValue("al", alert)
        ScreenData.load()
    }

    /**
     * Every dialog shown so far in the test, not just the newest; the alert test counts on this.
     */
    private fun alertDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()

    /** The store's update screens the main screen started for its result. */
    private fun updateFlowsStarted(main: MainActivity) =
            generateSequence { shadowOf(main).nextStartedActivityForResult }.count { it.intent.dataString?.startsWith("market://") == true }

    /**
     * Checks the intent from a tap on the toolbar icon, then calls ShareHelper directly with a
     * blank text.
     */
    @Test
    fun theShareIconSendsThePngOfTheGameThroughTheFileProviderWithTheStatusLine() {
        val page = open<GameActivity> { putExtra("gid", LIVE_GAME) }
        val game = GameDataSource.getGameById(LIVE_GAME)!!
        val shareIcon = page.get().findViewById<View>(R.id.toolbarShareIcon)
        assertEquals(View.VISIBLE, shareIcon.visibility)

        shareIcon.performClick()
        val sent = shadowOf(page.get()).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("image/png", sent.type)
        // Asserted non-null first, so the next check cannot pass by comparing two nulls.
        assertNotNull(game.liveBase?.statusLine1)
        assertEquals(game.liveBase?.statusLine1, sent.getStringExtra(Intent.EXTRA_TEXT))
        val uri = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals(page.get().packageName + ".file.provider", uri.authority)
        // The file is looked up in the external cache by the URI's last segment; it must be a
        // non-empty PNG.
        val file = File(page.get().externalCacheDir, uri.lastPathSegment!!)
        assertTrue(file.name.endsWith(".png") && file.length() > 0)
        assertTrue(file.name.contains("-at-"))

        // The harmless mistake: a blank status line is left out; only the image goes.
        val upcoming = GameDataSource.getGameById(UPCOMING_GAME)!!
        // The text is only spaces, so no EXTRA_TEXT is expected.
        ShareHelper.shareGameImage(upcoming, "  ", page.get())
        val imageOnly = shadowOf(page.get()).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, imageOnly.action)
        assertFalse(imageOnly.hasExtra(Intent.EXTRA_TEXT))
        assertNotNull(imageOnly.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        close(page)
    }

    @Test
    fun theServersAlertIsShownOnceAndItsButtonOpensItsUrl() {
        serverSays(showUpgrade = false, alert = mapOf("id" to "a7", "title" to "Schedule change",
                "msg" to "Week 4 moves to Saturday", "button" to "Read more", "buttonUrl" to "https://news.example/a7"))

        val main = open<MainActivity>()
        // The alert comes after background work, so the main looper is run for up to 10 seconds
        // until a dialog appears.
        assertTrue("no alert shown", runUntil(10) { alertDialogs().isNotEmpty() })
        val dialog = alertDialogs().single()
        assertEquals("Schedule change", shadowOf(dialog).title.toString())
        assertEquals("Week 4 moves to Saturday", shadowOf(dialog).message.toString())
        // Drains the activities the main screen started while opening, so the next read returns
        // only what the button starts.
        while (shadowOf(main.get()).nextStartedActivity != null) continue
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs what the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(main.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://news.example/a7", opened.dataString)
        close(main)

        // The next start of the main screen shows the same alert no more.
        val again = open<MainActivity>()
        // The first dialog stays in the shown list, so a second showing would make the count 2; up
        // to 2 seconds are waited.
        assertFalse(runUntil(2) { alertDialogs().size > 1 })
        close(again)
    }

    @Test
    fun theUpdateFlowStartsOnlyWhenTheServerAsksAndTheStoreHasAnUpdate() {
        // The server asks, the store (by default) has none.
        serverSays(showUpgrade = true, alert = null)
        val first = open<MainActivity>()
        assertEquals(0, updateFlowsStarted(first.get()))
        close(first)

        // The store has one.
        AppUpdateManagerFactory.updateAvailability = UpdateAvailability.UPDATE_AVAILABLE
        val second = open<MainActivity>()
        // Both conditions now hold, so exactly one flow is counted.
        assertEquals(1, updateFlowsStarted(second.get()))
        close(second)

        // The harmless mistake: the store has one but the server does not ask: no prompt.
        serverSays(showUpgrade = false, alert = null)
        val third = open<MainActivity>()
        assertEquals(0, updateFlowsStarted(third.get()))
        close(third)
    }

    @Test
    fun theInfoTipOnTheGamePageIsShownOnceAndOnlyWhereItIsListed() {
        // A null tip counts as not yet shown, so the game page may show it.
        Settings.get.infoItem = null
        Settings.save()

        // The harmless mistake: a screen that does not list the tip shows nothing.
        val other = open<MainActivity>()
        // With an empty list, showIfNeeded shows no tip and records none, so the setting stays
        // null.
        InfoItem.showIfNeeded(emptyList(), other.get())
        assertEquals(null, Settings.get.infoItem)
        close(other)

        val first = open<GameActivity> { putExtra("gid", UPCOMING_GAME) }
        assertTrue("no tip shown", runUntil(10) {
            views(first.get().coordinatorLayout).any { it is InfoView }
        })
        // Showing the tip records which one was shown; that record is what hides it on the next
        // visit.
        assertEquals(InfoItem.GameTeam, Settings.get.infoItem)
        close(first)

        val second = open<GameActivity> { putExtra("gid", UPCOMING_GAME) }
        // A shorter wait is enough here, because the first visit already showed the tip within the
        // same data.
        assertFalse(runUntil(4) { views(second.get().coordinatorLayout).any { it is InfoView } })
        close(second)
    }
}
