/*
 * Checks how SportsMessagingService handles push data under Robolectric. Each message is built
 * with RemoteMessage.Builder and handed to a newly set up service through onMessageReceived. The
 * main looper is then idled so posted work ends before the asserts. With a screen in front, a push
 * shows as a snackbar on that screen and posts no notification; with none, it becomes a
 * notification whose channel depends on the favourite teams. Pushes also change the stored game's
 * score and the alarm's start flag. Setup deletes every alarm; teardown deletes them again and
 * empties the saved favourites.
 */
package com.pelrorex.schedules.library.jobs

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.model.Alarm
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.notification.SportsMessagingService
import com.pelrorex.schedules.library.peristence.AlarmDataSource
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.ui.ScreenData
import com.pelrorex.schedules.library.ui.ScreenData.LIVE_GAME
import com.pelrorex.schedules.library.ui.ScreenData.UPCOMING_GAME
import com.pelrorex.schedules.library.ui.ScreenData.close
import com.pelrorex.schedules.library.ui.ScreenData.open
import com.pelrorex.schedules.library.ui.ScreenData.views
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Push messages on the stand-in's data: game 1009 is Buffalo (1) at home to Memphis (5), game 1010
 * Cleveland (3) at Savannah (6).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ScreenData.PHONE)
class PushJobTest {

    /**
     * Read on each use from the application Robolectric runs for the current test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The shadow of this manager records each posted notification, which the tests count and
     * inspect.
     */
    private val notificationManager get() =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun load() {
        ScreenData.load()
        AlarmDataSource.deleteAll()
        Sports.markAlarmsStale()
    }

    @After
    fun clear() {
        AlarmDataSource.deleteAll()
        Sports.markAlarmsStale()
        // The favourites added by noScreenWithFavourites are cleared and the empty list is saved.
        TeamFavorites.teamIds.clear()
        TeamFavorites.save()
        ScreenData.finish()
    }

    private fun push(vararg data: Pair<String, String>): RemoteMessage {
        // Sender and message id are fixed; only the data pairs differ from push to push.
        val builder = RemoteMessage.Builder("sender").setMessageId("m1")
        data.forEach { builder.addData(it.first, it.second) }
        return builder.build()
    }

    private fun receive(message: RemoteMessage) {
        // Each message goes to a newly set up service object.
        Robolectric.setupService(SportsMessagingService::class.java).onMessageReceived(message)
        // Idling runs anything the service posted to the main thread before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** As on a phone with no screen of the app in front; adding a favourite gives it its channel. */
    private fun noScreenWithFavourites(vararg teamIds: Int) {
        // setActivity(null) leaves the app without a current activity, the case the notification
        // tests need.
        SportsApp.application.setActivity(null)
        teamIds.forEach { TeamFavorites.add(TeamDataSource.getTeamById(it)!!) }
    }

    @Test
    fun withAScreenShownAPushShowsASnackbarWhoseViewGameOpensTheGame() {
        // A page for the upcoming game is in front, so the push about the live game arrives while
        // another game's page shows.
        val page = open<GameActivity> { putExtra("gid", UPCOMING_GAME) }

        receive(push("game_id" to "$LIVE_GAME", "type" to "score", "title" to "Touchdown",
                "body" to "Blizzard 24, Mariners 10", "home_score" to "24", "away_score" to "10"))

        assertEquals(24, GameDataSource.getGameById(LIVE_GAME)!!.homeScore)
        val texts = views(page.get().coordinatorLayout).filterIsInstance<TextView>().filter { it.isShown }
        // The snackbar text is the title, a line break, then the body.
        assertTrue(texts.any { it.text.toString() == "Touchdown\nBlizzard 24, Mariners 10" })
        val action = texts.single { it.id == R.id.snackbar_action }
        assertEquals("View game", action.text.toString())
        // With a screen in front, no system notification is posted.
        assertEquals(0, shadowOf(notificationManager).allNotifications.size)

        action.performClick()
        // The action starts the pushed game's page, not the one already open.
        val started = shadowOf(page.get()).nextStartedActivity
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        assertEquals(LIVE_GAME, started.getIntExtra("gid", 0))

        // A push with only the home side's new score keeps the away score.
        receive(push("game_id" to "$LIVE_GAME", "home_score" to "31"))
        // Home takes 31 from this push, and away keeps the 10 from the first push.
        assertEquals(31 to 10, GameDataSource.getGameById(LIVE_GAME)!!.let { it.homeScore to it.awayScore })
        close(page)
    }

    @Test
    fun theNotificationGoesOnTheHomeTeamsChannelBeforeTheAwayTeamsOnATeamPushsTeamsElseOnTheGeneralOne() {
        // Teams 1 and 5 are the live game's home and away sides, so both of its teams are
        // favourites and the home team's chn_1 is expected.
        noScreenWithFavourites(1, 5)

        receive(push("game_id" to "$LIVE_GAME", "title" to "Score", "body" to "Blizzard lead"))
        receive(push("game_id" to "$UPCOMING_GAME", "title" to "Kickoff", "body" to "Comets at Sentinels"))
        // A push with only team_id, no game_id, goes on that team's channel, chn_5.
        receive(push("team_id" to "5", "title" to "Mariners news", "body" to "Trade"))
        // Notifications are keyed by title, so the three titles must differ for the map to hold
        // all three.
        val channels = shadowOf(notificationManager).allNotifications.associate {
            it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() to it.channelId
        }
        assertEquals(mapOf("Score" to "chn_1", "Kickoff" to "chn_general", "Mariners news" to "chn_5"), channels)

        val notification = shadowOf(notificationManager).allNotifications
                .single { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() == "Score" }

        // Its tap opens the app's start screen at the game.
        val tap = shadowOf(notification.contentIntent).savedIntent
        // The content intent's saved intent opens SplashActivity, not GameActivity, with the game
        // id in gid.
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        assertEquals(LIVE_GAME, tap.getIntExtra("gid", 0))
    }

    @Test
    fun aStartNoticeClearsTheAlarmsStartFlagAndAnOlderScoreOrAnEmptyPushChangesNothing() {
        // No favourites are added; only the current screen is cleared.
        noScreenWithFavourites()
        val upcoming = GameDataSource.getGameById(UPCOMING_GAME)!!
        // gameStart 15 matches the push type game_start_15 sent next, and the score flag is set so
        // its survival can be checked.
        Alarm(upcoming).apply { gameStart = 15; score = true }.save()

        receive(push("game_id" to "$UPCOMING_GAME", "type" to "game_start_15", "title" to "Kickoff soon"))
        val alarm = AlarmDataSource.getAlarm(upcoming.alarmId)!!
        // The start notice clears only the start flag; the score flag stays.
        assertNull(alarm.gameStart)
        assertTrue(alarm.score)
        val notification = shadowOf(notificationManager).allNotifications.single()
        // With no favourites, the start notice goes on the general channel.
        assertEquals("chn_general", notification.channelId)

        // The harmless mistakes: a late push with a lower score leaves the stored game as it is,
        // a push with neither title nor body posts nothing, and one for an unknown game is dropped.
        val live = GameDataSource.getGameById(LIVE_GAME)!!
        receive(push("game_id" to "$LIVE_GAME", "home_score" to "${live.homeScore - 7}", "away_score" to "${live.awayScore}"))
        receive(push("game_id" to "99", "title" to "Score", "body" to "1-0", "home_score" to "1"))
        assertEquals(live.homeScore, GameDataSource.getGameById(LIVE_GAME)!!.homeScore)
        // Still one notification in all, the start notice from above.
        assertEquals(1, shadowOf(notificationManager).allNotifications.size)
    }
}
