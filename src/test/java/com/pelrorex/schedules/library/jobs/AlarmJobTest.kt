/*
 * Drives the game alarm flow under Robolectric on a phone layout. The game page's alarm icon
 * launches NotificationActivity with the game id. Its Set All and Save buttons store an alarm and
 * subscribe FirebaseMessaging topics, after which the page icon turns to the "on" drawable. Other
 * tests cover saving while offline, a team alarm spread onto that team's games and removed again,
 * and the start topic chosen for an arbitrary lead time. Every test runs between load and clear:
 * both wipe all stored alarms, mark the alarm cache stale and recompute topics for each game in
 * teamGames, so no alarm or topic leaks into the next test.
 */
package com.pelrorex.schedules.library.jobs

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.google.firebase.messaging.FirebaseMessaging
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.model.Alarm
import com.pelrorex.schedules.library.model.GamePushEvents
import com.pelrorex.schedules.library.model.GamePushStart
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.peristence.AlarmDataSource
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.ui.ScreenData
import com.pelrorex.schedules.library.ui.ScreenData.BUFFALO
import com.pelrorex.schedules.library.ui.ScreenData.LIVE_GAME
import com.pelrorex.schedules.library.ui.ScreenData.UPCOMING_GAME
import com.pelrorex.schedules.library.ui.ScreenData.close
import com.pelrorex.schedules.library.ui.ScreenData.open
import com.pelrorex.schedules.library.ui.ScreenData.runUntil
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.activities.NotificationActivity
import com.pelrorex.schedules.library.utils.PushTopicManager
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Game and team alarms on the stand-in's data: the alarm screen opened from the game page's alarm
 * icon, and the rules behind it (topics per game, a team alarm copied onto the team's games).
 * Game 1009 (Buffalo at home) has started, 1010 starts tomorrow, 1012 is Buffalo's game next week,
 * 1005 Buffalo's game of last week.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ScreenData.PHONE)
class AlarmJobTest {

    /**
     * Ids of the games whose topics load and clear recompute. A game left out of this list keeps
     * whatever topics a test subscribed for it. That includes 1001 and 1005, which the team-alarm
     * test checks stay without topics.
     */
    private val teamGames = listOf(1001, 1005, LIVE_GAME, UPCOMING_GAME, 1012)

    /**
     * A getter, so each assertion reads the subscriptions as they stand at that moment rather than
     * a set captured earlier.
     */
    private val topics: Set<String> get() = FirebaseMessaging.getInstance().subscribedTopics

    @Before
    fun load() {
        ScreenData.load()
        // The order matters. Alarms are deleted first and the cache is marked stale next, so the
        // topic recompute for each game starts from no alarms at all.
        AlarmDataSource.deleteAll()
        Sports.markAlarmsStale()
        teamGames.forEach { PushTopicManager.updateTopics(it) }
    }

    @After
    fun clear() {
        AlarmDataSource.deleteAll()
        Sports.markAlarmsStale()
        teamGames.forEach { PushTopicManager.updateTopics(it) }
        // The reset runs while the data is still loaded, and finish comes only after it.
        ScreenData.finish()
    }

    @Test
    fun theAlarmIconOpensTheAlarmScreenWhoseSetAllAndSaveStoreTheAlarmAndSubscribeItsTopics() {
        // Read before any screen opens. The saved alarm's gameStart is later compared with the
        // minutes of the GamePushStart matching the stored Settings alarm time.
        val leadTime = GamePushStart.forMinutes(Settings.get.alarmTime).minutes
        val page = open<GameActivity> { putExtra("gid", UPCOMING_GAME) }
        val alarmIcon = page.get().findViewById<AppCompatImageView>(R.id.toolbarAlarmIcon)
        assertEquals(View.VISIBLE, alarmIcon.visibility)
        // Checking the plain drawable first proves that the later switch to titlebar_alarm_on
        // comes from the save.
        assertEquals(R.drawable.titlebar_alarm, shadowOf(alarmIcon.drawable).createdFromResId)

        alarmIcon.performClick()
        // Robolectric only records the start the click asked for. The alarm screen is therefore
        // built from that recorded intent just below.
        val started = shadowOf(page.get()).nextStartedActivity
        assertEquals(NotificationActivity::class.java.name, started.component!!.className)
        // The game page is opened with "gid", but the id reaches the alarm screen under "game_id";
        // 0 is what getIntExtra returns when the extra is absent.
        assertEquals(UPCOMING_GAME, started.getIntExtra("game_id", 0))

        val screen = Robolectric.buildActivity(NotificationActivity::class.java, started).setup()
        screen.get().findViewById<View>(R.id.buttonSetAll).performClick()
        screen.get().findViewById<View>(R.id.buttonSave).performClick()
        // The screen is already finishing here, before the background save has stored anything.
        assertTrue(screen.get().isFinishing)

        // The alarm is saved on a background coroutine.
        assertTrue("no alarm stored", runUntil { AlarmDataSource.getAlarm("game_$UPCOMING_GAME") != null })
        // Game alarms are keyed "game_" plus the game id; team alarms are keyed "team_" plus the
        // team id, as the team test shows.
        val alarm = AlarmDataSource.getAlarm("game_$UPCOMING_GAME")!!
        // Set All turned on every switch, so all six flags must be true.
        assertTrue(alarm.score && alarm.gameEnd && alarm.periodEnd && alarm.overtime && alarm.redZone && alarm.closeGame)
        // The picker starts at the last lead time chosen.
        assertEquals(leadTime, alarm.gameStart)
        // The test waits on the red-zone topic because subscriptions may lag the save. Once it
        // appears, every GamePushEvents key for this game must be subscribed too.
        assertTrue(runUntil { topics.contains(GamePushEvents.RedZone.key(UPCOMING_GAME)) })
        assertTrue(topics.containsAll(GamePushEvents.values().map { it.key(UPCOMING_GAME) }))
        // Exactly one start topic, named with the lead time in minutes, for example
        // game_<id>_start_15 for 15 minutes. A second entry would mean an earlier lead time was
        // left subscribed.
        assertEquals(listOf("game_${UPCOMING_GAME}_start_$leadTime"), topics.filter { it.startsWith("game_${UPCOMING_GAME}_start") })

        // The game page hears of the change and its icon shows the alarm.
        assertTrue(runUntil {
            shadowOf(alarmIcon.drawable).createdFromResId == R.drawable.titlebar_alarm_on
        })
        // The alarm screen is driven to destroy before the game page is closed.
        screen.pause().stop().destroy()
        close(page)
    }

    @Test
    fun saveWhileOfflineShowsAToastAndKeepsTheScreenOpen() {
        // With no active network, the save path treats the device as offline.
        shadowOf(SportsApp.application.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val screen = Robolectric.buildActivity(NotificationActivity::class.java,
                Intent(SportsApp.application, NotificationActivity::class.java).putExtra("game_id", UPCOMING_GAME)).setup()
        screen.get().findViewById<View>(R.id.buttonSetAll).performClick()
        screen.get().findViewById<View>(R.id.buttonSave).performClick()

        assertTrue(ShadowToast.showedToast("Sorry, could not update notifications because you're not online."))
        // The screen stays open and nothing is stored, so the user can save again once online.
        assertFalse(screen.get().isFinishing)
        assertNull(AlarmDataSource.getAlarm("game_$UPCOMING_GAME"))
        screen.pause().stop().destroy()
    }

    @Test
    fun aTeamAlarmIsCopiedOntoTheTeamsGamesOfTheNext15DaysAndRemovedFromThemAgain() {
        val buffalo = TeamDataSource.getTeamById(BUFFALO)!!
        // gameStart is a lead time in minutes. Red zone and the other switches stay false, and the
        // copies are checked for those falses too.
        Alarm(buffalo).apply { score = true; gameEnd = true; gameStart = 15 }.save()

        assertNotNull(AlarmDataSource.getAlarm("team_$BUFFALO"))
        // Only these two games receive copies of the team alarm, each with score and game end on
        // and red zone off.
        for (id in listOf(LIVE_GAME, 1012)) {
            val alarm = AlarmDataSource.getAlarm("game_$id")
            assertNotNull("game $id has no alarm", alarm)
            assertTrue(alarm!!.score && alarm.gameEnd && !alarm.redZone)
            // The game object itself reports the alarm, not only the store.
            assertTrue(GameDataSource.getGameById(id)!!.hasGameOrTeamAlarm)
            assertTrue(topics.contains("game_${id}_score") && topics.contains("game_${id}_end"))
            assertFalse(topics.contains("game_${id}_redzone"))
        }
        // Only the game still to start gets the start notice; last week's games get nothing, nor
        // do other teams' games.
        assertTrue(topics.contains("game_1012_start_15"))
        // The game already under way gets its score and end topics but no start topic.
        assertTrue(topics.none { it.startsWith("game_${LIVE_GAME}_start") })
        // UPCOMING_GAME starts tomorrow, yet it must get no alarm. It counts here among the games
        // the team alarm leaves alone.
        for (id in listOf(1001, 1005, UPCOMING_GAME)) {
            assertNull("game $id got an alarm", AlarmDataSource.getAlarm("game_$id"))
            assertTrue(topics.none { it.startsWith("game_${id}_") })
        }

        // A fresh Alarm for the same team is enough to remove the stored team alarm and every copy
        // made from it.
        Alarm(buffalo).remove()
        for (id in listOf(LIVE_GAME, 1012)) {
            assertNull(AlarmDataSource.getAlarm("game_$id"))
            assertTrue(topics.none { it.startsWith("game_${id}_") })
        }
        assertNull(AlarmDataSource.getAlarm("team_$BUFFALO"))
        // Sports.hasAlarm is checked as well, so the cached answer is cleared too, not only the
        // store.
        assertFalse(Sports.hasAlarm("team_$BUFFALO"))
    }

    @Test
    fun aGameAlarmSubscribesOneStartTopicForTheNearestLeadTimeAndAnEmptyAlarmIsRemoved() {
        val game = GameDataSource.getGameById(UPCOMING_GAME)!!

        // 20 minutes has no picker row: the nearest lead time, 15, is used.
        Alarm(game).apply { gameStart = 20; closeGame = true }.save()
        // Compared as a set of this game's topics: exactly the 15-minute start topic and the
        // close-game topic, and nothing for the switches left false.
        assertEquals(setOf("game_${UPCOMING_GAME}_start_15", "game_${UPCOMING_GAME}_close"),
                topics.filter { it.startsWith("game_${UPCOMING_GAME}_") }.toSet())
        // The check goes through forMinutes, so it holds whether the raw 20 or the rounded 15 is
        // what gets stored.
        assertEquals(GamePushStart.Start15, GamePushStart.forMinutes(AlarmDataSource.getAlarm(game.alarmId)!!.gameStart!!))

        // A new lead time replaces the old start topic.
        Alarm(game).apply { gameStart = 60; closeGame = true }.save()
        // Compared as a list, so a leftover start_15 beside start_60 fails the check.
        assertEquals(listOf("game_${UPCOMING_GAME}_start_60"),
                topics.filter { it.startsWith("game_${UPCOMING_GAME}_start") })

        // The harmless mistake: saving with every switch off stores no empty alarm, it removes it.
        Alarm(game).save()
        // Store, cache and topics must all be empty after the all-off save.
        assertNull(AlarmDataSource.getAlarm(game.alarmId))
        assertFalse(Sports.hasAlarm(game.alarmId))
        assertTrue(topics.none { it.startsWith("game_${UPCOMING_GAME}_") })
    }
}
