package com.pelrorex.schedules.library.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.TeamDataSource
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A push for a stored game, with no screen of the app shown: the higher score goes into the
 * database and a notification is posted on the channel of the game's favourite team.
 */
@RunWith(RobolectricTestRunner::class)
class SportsMessagingServiceTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val bills = Team(id = 1, shortName = "BUF", name = "Bills", location = "Buffalo")
    private val dolphins = Team(id = 2, shortName = "MIA", name = "Dolphins", location = "Miami")

    @Before
    fun storeGame() {
        GameDataSource.deleteAllGames()
        TeamDataSource.clearTeams()
        TeamDataSource.insertOrReplaceTeams(listOf(bills, dolphins))
        Sports.markTeamsStale()
        GameDataSource.saveGame(Game(id = 7, homeId = 2, awayId = 1, start = DateTime.now().minusHours(1),
                week = "Week 3", homeScore = 3, awayScore = 7))

        // The favourite team gets its own channel beside the general one, as the app sets them up.
        TeamFavorites.add(bills)
        GameAlarmManager.createGeneralChannel(context)
        GameAlarmManager.updateTeamNotificationChannels(context)
    }

    @After
    fun clearGame() {
        // The database outlives a test: leave it as other tests expect it.
        GameDataSource.deleteAllGames()
        TeamDataSource.clearTeams()
        TeamFavorites.teamIds.clear()
        Sports.markTeamsStale()
        Sports.markDatesStale()
    }

    private fun push(vararg data: Pair<String, String>): RemoteMessage {
        val builder = RemoteMessage.Builder("sender").setMessageId("m1")
        data.forEach { builder.addData(it.first, it.second) }
        return builder.build()
    }

    @Test
    fun aScorePushUpdatesTheStoredGameAndNotifiesOnTheTeamChannel() {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertTrue(notificationManager.notificationChannels.any { it.id == "chn_1" })

        val service = Robolectric.setupService(SportsMessagingService::class.java)
        service.onMessageReceived(push("game_id" to "7", "type" to "score", "title" to "Bills score",
                "body" to "Bills 14, Dolphins 3", "home_score" to "3", "away_score" to "14"))
        shadowOf(Looper.getMainLooper()).idle()

        val game = GameDataSource.getGameById(7)!!
        assertEquals(14, game.awayScore)
        assertEquals(3, game.homeScore)

        val notifications = shadowOf(notificationManager).allNotifications
        assertEquals(1, notifications.size)
        val notification = notifications[0]
        assertEquals("chn_1", notification.channelId)
        assertEquals("Bills score", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Bills 14, Dolphins 3", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun aPushForAnUnknownGameIsDropped() {
        val service = Robolectric.setupService(SportsMessagingService::class.java)
        service.onMessageReceived(push("game_id" to "99", "title" to "Score", "body" to "1-0", "home_score" to "1"))
        shadowOf(Looper.getMainLooper()).idle()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(0, shadowOf(notificationManager).allNotifications.size)
        assertEquals(7, GameDataSource.getGameById(7)!!.awayScore)
    }
}
