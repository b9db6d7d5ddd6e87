/*
 * Shows a screen where the user picks which push notification kinds to get for one game or one
 * team, and how long before kickoff the start reminder fires. onCreate first loads an Alarm from
 * the launch Intent's ids and goes back if none is found. It then fills the header, the switches
 * and the time picker from that alarm. Save copies the switch states and the chosen offset back
 * into the alarm, stores the offset in Settings, saves in a background coroutine and leaves the
 * screen. The companion builds the Intents that carry "game_id" or "team_id".
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.helpers.setSizeToEnd
import com.pelrorex.schedules.library.model.Alarm
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.GamePushStart
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.getAlarm
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.schedules.library.utils.NotificationMgr
import com.pelrorex.schedules.library.utils.Util
import kotlinx.android.synthetic.main.activity_notification.*
import com.pelrorex.schedules.library.helpers.isNotStarted
import com.pelrorex.schedules.library.helpers.isStarted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NotificationActivity : SportsActivity() {

    /**
     * Set only by loadAlarmFromIntent; all later code in onCreate relies on that call having
     * returned true first.
     */
    private lateinit var alarm: Alarm

    /**
     * Passed to Alarm.save when saving; this class never changes it from false.
     */
    private var shouldNotify: Boolean = false

    /**
     * When true, onCreate relabels the period, overtime and close-game switches with baseball
     * wording.
     */
    private var isMlb: Boolean = false

    /**
     * When true, onCreate relabels the period and close-game switches with hockey wording; the
     * overtime label keeps its default.
     */
    private var isNhl: Boolean = false

    override val layoutResId: Int = R.layout.activity_notification

    override val coordinatorLayout: CoordinatorLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning here matters: reading the lateinit alarm below without a loaded value would
        // throw UninitializedPropertyAccessException.
        if (!loadAlarmFromIntent()) {
            onBackPressed()
            return
        }

        // Revealing the time list also turns the start reminder on, since picking a time only
        // matters with that switch checked.
        changeTimeLink.setOnClickListener {
            // reveal list of game start times
            timeLayout.visibility = View.VISIBLE

            gameStartSwitch.isChecked = true
        }

        buttonSetAll.setOnClickListener {
            checkAllSwitches()
        }

        buttonRemoveAll.setOnClickListener {
            uncheckAllSwitches()
         }

        buttonCancel.setOnClickListener {
            onBackPressed()
        }

        // When saveAlarm returns false because the device is offline, this shows a second message
        // after the one saveAlarm already showed.
        buttonSave.setOnClickListener {
            val err = when (saveAlarm()) {
                true -> ""
                else -> "There was an issue updating your notifications. Please make sure you are online."
            }

            NotificationMgr.toast.show(err)
        }

        val alarmable = this.alarm.getAlarmable()

        val s = SpannableStringBuilder()
        s.append(getString(R.string.set_notifications)).append("\n")
        // end marks where the second line begins, and it is the offset passed with 0.7f to
        // setSizeToEnd.
        val end = s.length

        if (alarmable is Team) {
            val onTeam = getString(R.string.notifications_favorite_team, alarmable.name)
            s.append(onTeam)
        } else if (alarmable is Game) {
            // A game header reads "AwayName @ HomeName " with a trailing space.
            s.append(alarmable.awayTeamName).append(" @ ").append(alarmable.homeTeamName).append(" ")
        }

        s.setSizeToEnd(0.7f, end)

        headerView.text = s

        headerView.setBackgroundColor(Settings.get.theme.color)

        if (isMlb) {
            pushPeriodSwitch.setText(R.string.notify_inning_end)
            pushOvertimeSwitch.setText(R.string.notify_game_extra_innings)
            pushCloseGameSwitch.setText(R.string.notify_game_close_mlb)
        }

        if (isNhl) {
            pushPeriodSwitch.setText(R.string.notify_period_nhl_end)
            pushCloseGameSwitch.setText(R.string.notify_game_close_nhl)
        }

        // A started game hides the start reminder and its time link, because a start alert can no
        // longer fire.
        if (alarmable is Game && alarmable.hasStarted) {
            gameStartSwitch.visibility = View.GONE
            gameStartBorder.visibility = View.GONE
            changeTimeLink.visibility = View.GONE
        }

        // Once the close-game alert has been shown for this game, its switch is hidden.
        if (alarmable is Game && alarmable.hasShownCloseGameNotification) {
            pushCloseGameSwitch.visibility = View.GONE
            pushCloseGameBorder.visibility = View.GONE
        }

        gameStartSwitch.isChecked = this.alarm.hasGameStartNotification
        pushScoresSwitch.isChecked = this.alarm.score
        pushPeriodSwitch.isChecked = this.alarm.periodEnd
        pushEndGameSwitch.isChecked = this.alarm.gameEnd
        pushOvertimeSwitch.isChecked = this.alarm.overtime
        pushRedzoneSwitch.isChecked = this.alarm.redZone
        pushCloseGameSwitch.isChecked = this.alarm.closeGame

        // Forces the start switch off for a game already under way, so a later save clears
        // gameStart even if the stored alarm had one.
        if (alarmable is Game && alarmable.start.isStarted()) {
            gameStartSwitch.isChecked = false
        }

        isAllNotificationsOff()
        // Entries follow GamePushStart declaration order, so a picker position equals the enum
        // ordinal; updateGameStartLabel and saveAlarm depend on this when they index values().
        timePicker.data = GamePushStart.values().map { getStartLabel(it) }

        val startNotification = this.alarm.gameStart

        // A stored offset selects its own option; without one, the last offset saved into
        // Settings.alarmTime is preselected.
        if (startNotification != null) {
            val startTime = GamePushStart.forMinutes(startNotification.toInt())
            timePicker.setSelectedItemPosition(startTime.ordinal)
        } else {
            timePicker.setSelectedItemPosition(GamePushStart.forMinutes(Settings.get.alarmTime).ordinal)
        }

        timePicker.setOnItemSelectedListener { picker, data, position ->
            updateGameStartLabel()
        }

        updateGameStartLabel()
    }

    /**
     * Start0 gives "Game Start" and Start60 gives "1" plus the hours plural. Any other option with
     * N minutes gives "N" plus the minutes plural chosen for N.
     */
    private fun getStartLabel(start: GamePushStart): String {
        return when (start) {
            GamePushStart.Start0 -> "Game Start"
            GamePushStart.Start60 -> {
                "1 " + SportsApp.application.resources.getQuantityString(R.plurals.hours, 1)
            }
            else -> {
                val unit = SportsApp.application.resources.getQuantityString(R.plurals.minutes, start.minutes)
                "${start.minutes} $unit"
            }
        }
    }

    /**
     * Builds the start switch text from the picked option. 0 gives the at_game_start text. A value
     * under 60, such as 30, gives "30", the minutes plural and before_game_start. Any value of 60
     * or more is always worded as one hour.
     */
    private fun updateGameStartLabel() {
        val timeOptions = GamePushStart.values()
        val startTime = timeOptions[timePicker.currentItemPosition].minutes
        val sb = java.lang.StringBuilder()

        when {
            startTime == 0 -> sb.append(getString(R.string.at_game_start))
            startTime < 60 -> sb.append(startTime).append(" ").append(
                resources.getQuantityString(
                    R.plurals.minutes,
                    startTime
                )
            ).append(" ").append(getString(R.string.before_game_start))
            else -> sb.append("1 ").append(resources.getQuantityString(R.plurals.hours, 1))
                .append(" ").append(getString(R.string.before_game_start))
        }

        gameStartSwitch.setText(sb)
    }

    /**
     * True only when all six event switches are off and, unless the game has started, the start
     * switch is off too.
     */
    private fun isAllNotificationsOff(): Boolean {
        val pushOff = !pushEndGameSwitch.isChecked && !pushPeriodSwitch.isChecked
                && !pushOvertimeSwitch.isChecked && !pushCloseGameSwitch.isChecked
                && !pushRedzoneSwitch.isChecked && !pushScoresSwitch.isChecked

        // the game start switch doesn't count once the game has started
        val alarmable = this.alarm.getAlarmable()
        if (alarmable is Game && alarmable.start.isStarted()) {
            return pushOff
        }

        // Same as pushOff && !gameStartSwitch.isChecked.
        val allOff = when (pushOff) {
            true -> !gameStartSwitch.isChecked
            false -> false
        }

        return allOff
    }

    /**
     * Unlike checkAllSwitches, this clears the start switch whatever state the game is in.
     */
    private fun uncheckAllSwitches() {
        pushEndGameSwitch.isChecked = false
        pushPeriodSwitch.isChecked = false
        pushScoresSwitch.isChecked = false
        gameStartSwitch.isChecked = false
        pushOvertimeSwitch.isChecked = false
        pushCloseGameSwitch.isChecked = false
        pushRedzoneSwitch.isChecked = false
    }

    private fun checkAllSwitches() {
        pushEndGameSwitch.isChecked = true
        pushPeriodSwitch.isChecked = true
        pushOvertimeSwitch.isChecked = true
        pushCloseGameSwitch.isChecked = true
        pushScoresSwitch.isChecked = true
        pushRedzoneSwitch.isChecked = true

        val alarmable = this.alarm.getAlarmable()

        // The start switch is turned on only for a team or a game not yet started, matching how
        // onCreate forces it off for started games.
        if (alarmable is Game && alarmable.start.isNotStarted()) {
            gameStartSwitch.isChecked = true
        } else if (alarmable is Team) {
            gameStartSwitch.isChecked = true
        }
    }

    /**
     * Load the [Alarm] object from data in the launch Intent
     */
    private fun loadAlarmFromIntent(): Boolean {
        // A missing extra reads as 0, which the check below treats as absent.
        val gameId = intent.getIntExtra("game_id", 0)
        val teamId = intent.getIntExtra("team_id", 0)

        if (gameId <= 0 && teamId <= 0) return false

        // check for game
        if (gameId > 0) {
            // A game's alarm comes from the game itself or is new, and it is then merged with the
            // home team's alarm and then the away team's. An unknown game id falls through to the
            // team lookup below.
            GameDataSource.getGameById(gameId)?.let { game ->
                alarm = game.getAlarm() ?: Alarm(game)

                // check game teams for alarms
                game.getHomeTeam()?.getAlarm()?.let {
                    alarm.updateFrom(it)
                }

                game.getAwayTeam()?.getAlarm()?.let {
                    alarm.updateFrom(it)
                }

                return true
            }
        }

        // check for team
        TeamDataSource.getTeamById(teamId)?.let { team ->
            alarm = team.getAlarm() ?: Alarm(team)
            return true
        }

        // Reached when neither the game nor the team could be found; onCreate then goes back.
        return false
    }

    private fun saveAlarm(): Boolean {

        // Offline, nothing on the alarm or in Settings changes and the screen stays open.
        if (!NetworkErrorReporter.instance.isOnline()) {
            NotificationMgr.toast.show(
                "Sorry, could not update notifications because you're not online."
            )
            return false
        }

        // The chosen offset goes on the alarm and also becomes the default that onCreate
        // preselects next time.
        if (gameStartSwitch.isChecked) {
            val timeOptions = GamePushStart.values()
            val startTime = timeOptions[timePicker.currentItemPosition].minutes

            alarm.gameStart = startTime
            Settings.get.alarmTime = startTime
            Settings.save()

        } else {
            alarm.gameStart = null
        }

        when {
            // when stops at the first checked switch, so notifyNotificationsEnabled runs once if
            // any of these six is on; the start switch alone never calls it.
            pushScoresSwitch.isChecked -> {
                Util.notifyNotificationsEnabled(this)
            }
            pushRedzoneSwitch.isChecked -> {
                Util.notifyNotificationsEnabled(this)
            }
            pushEndGameSwitch.isChecked -> {
                Util.notifyNotificationsEnabled(this)
            }
            pushPeriodSwitch.isChecked -> {
                Util.notifyNotificationsEnabled(this)
            }
            pushOvertimeSwitch.isChecked -> {
                Util.notifyNotificationsEnabled(this)
            }
            pushCloseGameSwitch.isChecked -> {
                Util.notifyNotificationsEnabled(this)
            }
        }

        // These are copied on the calling thread before the coroutine starts, so the background
        // save sees the new values.
        alarm.score = pushScoresSwitch.isChecked
        alarm.redZone = pushRedzoneSwitch.isChecked
        alarm.gameEnd = pushEndGameSwitch.isChecked
        alarm.periodEnd = pushPeriodSwitch.isChecked
        alarm.overtime = pushOvertimeSwitch.isChecked
        alarm.closeGame = pushCloseGameSwitch.isChecked

        // GlobalScope work is not tied to this activity: onBackPressed below runs without waiting,
        // and saveAlarm returns true before the save has finished or could fail.
        GlobalScope.launch(Dispatchers.IO) {
            // save changes and configure push notifications
            this@NotificationActivity.alarm.save(shouldNotify)
            AppNotification.notifyGamesUpdated()

            // Games post a single game update; teams post a teams update, after the general games
            // update above.
            if (alarm.alarmable is Game) {
                AppNotification.notifyGameUpdated(alarm.alarmable as Game)
            } else if (alarm.alarmable is Team) {
                AppNotification.notifyTeamsUpdated()
            }

            AnalyticsTracker.instance.logAlarmNotification(alarm.getAlarmable())

        }

        // revert to previous activity
        onBackPressed()

        return true
    }

    companion object Launcher {
        /**
         * Returns the companion itself, so launcher.start(...) equals calling start directly.
         */
        val launcher get() = this

        /**
         * A null context does nothing. Only "game_id" is set, so loadAlarmFromIntent reads the
         * team id as 0.
         */
        fun launchForGame(game: Game, context: Context?) {
            context?.run {
                val intent = Intent(this, NotificationActivity::class.java)
                intent.putExtra("game_id", game.id)
                context.startActivity(intent)
            }
        }

        /**
         * Only "team_id" is set, so loadAlarmFromIntent skips the game lookup and goes straight to
         * the team.
         */
        fun start(team: Team, context: Context?) {
            context?.run {
                val intent = Intent(this, NotificationActivity::class.java)
                intent.putExtra("team_id", team.id)
                context.startActivity(intent)
            }
        }
    }
}
