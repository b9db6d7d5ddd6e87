package com.pelrorex.schedules.library.jobs

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import com.pelrorex.schedules.library.model.GameStatus
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.ui.ScreenData
import com.pelrorex.schedules.library.ui.ScreenData.LIVE_GAME
import com.pelrorex.schedules.library.ui.ScreenData.UPCOMING_GAME
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import com.pelrorex.schedules.library.widget.SportsWidgetProvider
import com.pelrorex.schedules.library.widget.SportsWidgetService
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The home-screen widget on the stand-in's data, driven by the broadcasts Android sends to the
 * provider: week 3 holds game 1008 (final), 1009 (under way), 1010 (tomorrow) and 1011.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ScreenData.PHONE)
class WidgetJobTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Getters, so each use looks up the service on the current application.
     */
    private val widgets get() = AppWidgetManager.getInstance(context)
    private val alarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun load() = ScreenData.load()

    @After
    fun finish() = ScreenData.finish()

    /** Android delivers each broadcast to a new instance of the manifest's receiver. */
    private fun broadcast(action: String, extras: Intent.() -> Unit = {}) {
        SportsWidgetProvider().onReceive(context, Intent(action).apply(extras))
        // Runs what the provider posted before its effects are checked.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * single() fails if a refresh adds an alarm instead of replacing the last one.
     */
    private val refreshIntervalMs: Long get() = alarms.scheduledAlarms.single().interval

    @Test
    fun aPlacedWidgetShowsThisWeeksGamesRefreshesSoonWhileAGameIsOnAndATapOpensTheGame() {
        // The launcher places the widget (onUpdate), then Android sends the update broadcast.
        val id = shadowOf(widgets).createWidget(SportsWidgetProvider::class.java, R.layout.widget_list)
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        }

        val view = shadowOf(widgets).getViewFor(id)
        assertEquals("Week 3", view.findViewById<TextView>(R.id.headerView).text.toString())
        // Game 1009 is under way: the widget refreshes every 30 s.
        assertEquals(30_000L, refreshIntervalMs)

        // The list's rows come from the widget's service: the week's four games, the favourite
        // team's game under way first.
        val factory = Robolectric.setupService(SportsWidgetService::class.java)
                .onGetViewFactory(Intent(context, SportsWidgetService::class.java))
        // The factory has no rows until onDataSetChanged loads them.
        factory.onDataSetChanged()
        assertEquals(4, factory.count)
        // A row's item id is its game id.
        assertEquals(LIVE_GAME.toLong(), factory.getItemId(0))

        broadcast(SportsWidgetProvider.ACTION_GAME_TAP) { putExtra("gid", UPCOMING_GAME) }
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // A tap always goes through SplashActivity, carrying the game id on.
        assertEquals(SplashActivity::class.java.name, started.component!!.className)
        assertEquals(UPCOMING_GAME, started.getIntExtra("gid", 0))
    }

    @Test
    fun theRefreshIsEveryFiveMinutesAndEvery30SecondsWhenAGameStartsWithinFiveMinutesOrRuns() {
        // Offline, so that the fast mode's live fetch leaves the stored games as set here.
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

        // Enabling the widget schedules the slow refresh, 300,000 ms, with nothing yet checked.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
        assertEquals(5 * 60_000L, refreshIntervalMs)

        // An update without widget ids still looks at the games, and the live one sets the fast
        // rate.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        assertEquals(30_000L, refreshIntervalMs)

        // The game under way ends: nothing is near, back to five minutes.
        val live = GameDataSource.getGameById(LIVE_GAME)!!
        // The same game saved as completed, so no game is under way.
        GameDataSource.saveGame(live.copy(status = GameStatus.completed))
        broadcast(SportsWidgetProvider.ACTION_UPDATE_WIDGET)
        assertEquals(5 * 60_000L, refreshIntervalMs)

        // Tomorrow's game moved to four minutes from now.
        val upcoming = GameDataSource.getGameById(UPCOMING_GAME)!!
        // Four minutes is inside the five-minute window, so the fast rate comes back.
        GameDataSource.saveGame(upcoming.copy(start = DateTime.now().plusMinutes(4)))
        broadcast(SportsWidgetProvider.ACTION_UPDATE_WIDGET)
        assertEquals(30_000L, refreshIntervalMs)

        // The harmless mistake: a tap on a row without a game opens the app at its start, no game.
        broadcast(SportsWidgetProvider.ACTION_GAME_TAP)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, started.component!!.className)
        assertFalse(started.hasExtra("gid"))
    }
}
