/*
 * Holds the notification options for one Game, Team or other Alarmable, and keeps the alarm store,
 * push topic subscriptions and the shared Sports.alarmIds set in step with them. The public save
 * either persists or removes: when no option is on and saveIfEmpty is false, it deletes instead.
 * Saving a game stores the row, subscribes to at most one start-reminder topic and sets event
 * topics from the flags. Saving a team stores the team row, then copies its options onto every
 * game in a window starting yesterday and saves each one through the game path. remove clears the
 * same pieces over the same window.
 */
package com.pelrorex.schedules.library.model

import android.util.Log
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.notification.GameAlarmManager
import com.pelrorex.schedules.library.peristence.AlarmDataSource
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.PushTopicManager
import org.joda.time.LocalDate

/**
 * The is-checks in remove and save give Game and Team their own handling, and any other Alarmable
 * only gets its stored row and id entry cleared.
 */
class Alarm constructor(val alarmable: Alarmable) {

    /**
     * JvmName renames this function so it does not clash with the getAlarmable getter that Kotlin
     * already generates for the val.
     */
    @JvmName("alarmableOf") fun getAlarmable() = alarmable

    companion object {
        private const val TAG = "Alarm"

        /**
         * The range length passed to getGamesForTeamInRange, counted from yesterday; save(Team)
         * and remove use the same value, so removal reaches the games that saving touched.
         */
        const val DAYS_TO_SET_TEAM_GAME_ALARMS = 15

        /**
         * The type is chosen by a five-character prefix: "game_42" looks up game 42, any other
         * prefix is looked up as a team, and a tail that is not a number becomes id 0.
         */
        fun alarmableFromId(compoundId: String): Alarmable? {
            return if(compoundId.startsWith("game_")) {
                GameDataSource.getGameById(compoundId.substring(5).toIntOrNull() ?: 0)
            } else {
                TeamDataSource.getTeamById(compoundId.substring(5).toIntOrNull() ?: 0)
            }
        }

    }

    /**
     * Minutes before the game start for the start reminder; null or any negative value means no
     * start reminder.
     */
    var gameStart: Int? = null
    var score = false
    var gameEnd = false
    var periodEnd = false
    var overtime = false
    var closeGame = false
    var leadChange = false
    var redZone = false

    /**
     * True only for a non-null value of 0 or more, so 0 asks for a reminder at the start time and
     * -1 turns it off.
     */
    val hasGameStartNotification: Boolean
        get() = gameStart != null && gameStart!! >= 0

    /**
     * Decides in save whether anything is worth persisting.
     */
    private val hasAnyNotification: Boolean
        get() = periodEnd || gameEnd || score || hasGameStartNotification || overtime || leadChange || closeGame || redZone

    /**
     * Clears one game's alarm in four places: the scheduled local alarm, its push topics, the
     * stored row and the shared id set.
     */
    private fun removeFor(game: Game) {
        GameAlarmManager.cancelGameAlarm(game)
        PushTopicManager.updateGameTopics(game)
        AlarmDataSource.deleteAlarm(game.alarmId)
        Sports.alarmIds.remove(game.alarmId)
    }

    fun remove() {
        Log.d(TAG, "remove $alarmable.alarmId")
        when (alarmable) {
            is Game -> {
                removeFor(alarmable)
            }
            is Team -> {
                // Uses the same yesterday-based window as save(Team), and only touches games still
                // flagged hasAlarm, before deleting the team's own row.
                val startDate = LocalDate.now().minusDays(1)
                val games = GameDataSource.getGamesForTeamInRange(alarmable, startDate, DAYS_TO_SET_TEAM_GAME_ALARMS)
                games
                        .filter { it.hasAlarm }
                        .forEach { removeFor(it) }

                AlarmDataSource.deleteAlarm(this.alarmable.alarmId)
                Sports.alarmIds.remove(this.alarmable.alarmId)
            }
            else -> {
                AlarmDataSource.deleteAlarm(alarmable.alarmId)
                Sports.alarmIds.remove(alarmable.alarmId)
            }
        }
    }

    /**
     * Persists when any option is on or saveIfEmpty forces it. Otherwise, or when the alarmable is
     * neither a Game nor a Team, it falls through to remove().
     */
    fun save(saveIfEmpty: Boolean = false) {
        if (hasAnyNotification || saveIfEmpty) {
            (alarmable as? Game)?.let {
                save(it)
                // The return skips the remove() below, which runs only when nothing was saved.
                return
            }
            (alarmable as? Team)?.let {
                save(it)
                return
            }
        }
        remove()
    }

    override fun toString(): String {
        return "Alarm{" +
                "compoundId='" + (alarmable.alarmId) +
                ", gameStart=" + gameStart +
                ", score=" + score +
                ", gameEnd=" + gameEnd +
                ", periodEnd=" + periodEnd +
                ", overtime=" + overtime +
                ", closeGame=" + closeGame +
                ", leadChange=" + leadChange +
                ", redZone=" + redZone +
                "}"
    }

    /**
     * Copies every option but not the alarmable, which is how a team's choices are applied to each
     * of its games.
     */
    fun updateFrom(alarm: Alarm) {
        gameStart = alarm.gameStart
        score = alarm.score
        gameEnd = alarm.gameEnd
        periodEnd = alarm.periodEnd
        overtime = alarm.overtime
        closeGame = alarm.closeGame
        leadChange = alarm.leadChange
        redZone = alarm.redZone
    }

    private fun save(game: Game) {
        Log.d(TAG, "save $alarmable.alarmId")

        AlarmDataSource.insertAlarm(this)

        // keep the in-memory set of alarm ids in sync
        if (!Sports.alarmIds.contains(alarmable.alarmId)) Sports.alarmIds.add(alarmable.alarmId)

        // Picks at most one start topic: a lead time must be set, the game must not have started,
        // and start minus the lead must still be in the future. For example, a lead of 15 for a
        // 19:00 start checked at 18:50 gives 18:45, which has passed, so push stays null.
        var push: GamePushStart? = null
        val start = gameStart ?: -1
        if (start >= 0 && !game.hasStarted) {
            val startTime = game.start.minusMinutes(start)
            if (startTime.isAfterNow) {
                push = GamePushStart.forMinutes(start)
            }
        }

        // Every start topic is visited, so a previously chosen lead time is unsubscribed and only
        // the matching one, if any, stays subscribed.
        for (value in GamePushStart.values()) {
            PushTopicManager.setTopicSubscribed(value.key(game.id), value == push)
        }

        // Event topics follow their flags directly, subscribing when the flag is true and
        // unsubscribing when it is false.
        PushTopicManager.setTopicSubscribed(GamePushEvents.Score.key(game.id), score)
        PushTopicManager.setTopicSubscribed(GamePushEvents.End.key(game.id), gameEnd)
        PushTopicManager.setTopicSubscribed(GamePushEvents.Period.key(game.id), periodEnd)
        PushTopicManager.setTopicSubscribed(GamePushEvents.Overtime.key(game.id), overtime)
        PushTopicManager.setTopicSubscribed(GamePushEvents.Close.key(game.id), closeGame)
        PushTopicManager.setTopicSubscribed(GamePushEvents.RedZone.key(game.id), redZone)
    }

    private fun save(team: Team) {
        Log.d(TAG, "save $alarmable.alarmId")

        AlarmDataSource.insertAlarm(this)

        // keep the in-memory set of alarm ids in sync
        if (!Sports.alarmIds.contains(alarmable.alarmId)) Sports.alarmIds.add(alarmable.alarmId)

        val startDate = LocalDate.now().minusDays(1)
        val games = GameDataSource.getGamesForTeamInRange(team, startDate, DAYS_TO_SET_TEAM_GAME_ALARMS)
        games.forEach {
            // Reuses the game's stored alarm when the lookup finds one and otherwise starts a new
            // one; updateFrom then overwrites all of its options with the team's.
            val alarm = if (it.hasAlarm)
                AlarmDataSource.getAlarm(it.alarmId) ?: Alarm(it)
            else
                Alarm(it)
            alarm.updateFrom(this)
            // Calls the private game save directly, skipping the any-option check of the public
            // save, so each game in the window is written and has its topics set.
            alarm.save(it)
        }

        AnalyticsTracker.logAlarmNotification(team)
    }
}
