/*
 * Receives Firebase data messages, wraps each in a MessagePayload and routes it. If an app
 * activity is open and not finishing, a higher score is saved and broadcast through
 * AppNotification, and a snackbar shows the message. Otherwise the payload goes to
 * GameAlarmManager, but only when it has a title or body. A message with game_id is handled only
 * if GameDataSource finds that game. A message without game_id carries an optional team_id, which
 * is parsed to an int. MessagePayload reads its values from the message's data map, and it picks
 * its text from the message type, the flag and the game's start time.
 */
package com.pelrorex.schedules.library.notification

import android.util.Log
import android.view.View
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.helpers.formatTime
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.activities.SportsActivity
import com.pelrorex.schedules.library.utils.NotificationMgr
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.joda.time.DateTime

class SportsMessagingService : FirebaseMessagingService() {
    private val TAG = "SportsMessagingService"

    /**
     * The token is only passed to the superclass and is not stored or sent anywhere in this class.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.i(TAG, remoteMessage.data.toString())

        if (remoteMessage.data == null) {
            return
        }

        val data = remoteMessage.data

        // Check if message contains a game_id key.
        val gameId = data["game_id"]
        if (gameId != null) {
            // The id is looked up as the raw string from the message. If no game matches, the
            // message is logged and dropped, and no device notification is forwarded.
            val game = GameDataSource.instance.findGameById(gameId)
            if (game == null) {
                Log.e(TAG, "Game Message Received, game is null ${remoteMessage.from}, ${remoteMessage.messageId}")
                return
            }
            dispatchNotification(MessagePayload(remoteMessage = remoteMessage, game = game))
        } else {
            // A team_id that is missing or not an integer, such as "abc", gives teamId null.
            dispatchNotification(MessagePayload(remoteMessage = remoteMessage, teamId = data["team_id"]))
        }
    }

    /**
     * Called only after dispatchNotification found a live activity. It reads sportsActivity again,
     * though, so if that has become null in between, the payload falls back to forwardToDevice.
     */
    private fun showGameNotification(payload: MessagePayload) {
        // Only a score higher than the stored one is saved; a missing score reads as -1, never
        // counts as a change and keeps the stored score of that side.
        if (payload.game != null && payload.hasScoreChanged()) {
            // Worked example: stored 14-7 and a message with home_score 21 and no away_score (read
            // as -1) saves 21-7. Once either side rises, both sent scores are copied as given, so
            // stored 14-7 with a message of 10-10 saves 10-10.
            val game = payload.game.copy(homeScore = payload.homeScore.takeIf { it >= 0 } ?: payload.game.homeScore,
                    awayScore = payload.awayScore.takeIf { it >= 0 } ?: payload.game.awayScore)
            GameDataSource.instance.saveGame(game)
            // The game is already marked updated here, and the next call posts a second loop, so
            // GamesListener implementers get onGamesUpdated from both loops.
            AppNotification.notifyGameUpdated(game)
            AppNotification.notifyGamesUpdated()
        }

        // Show notification if user is in SportsApp
        val activity: SportsActivity? = SportsApp.application.sportsActivity

        if (activity != null) {
            val message = "${payload.getTitle()}\n${payload.messageText}"
            val game = payload.game
            if (game != null) {
                // When this exact game is already on screen, the snackbar has no action. Otherwise
                // a "view game" action opens GameActivity for the game from the current activity.
                if (activity is GameActivity && activity.game.id == game.id) {
                    NotificationMgr.showSnackBar(msg = message)
                } else {
                    NotificationMgr.showSnackBar(msg = message, actionRes = R.string.view_game,
                            actionListener = object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    GameActivity.start(game.id, activity)
                                }
                            })
                }
            } else {
                NotificationMgr.showSnackBar(msg = message)
            }

        } else {
            // forward message to GameAlarmManager
            forwardToDevice(payload)
        }
    }

    private fun dispatchNotification(payload: MessagePayload) {
        val activity = SportsApp.application.sportsActivity
        // An activity that is finishing is treated the same as no activity, so the payload goes to
        // the device path, where no score is saved.
        if (activity == null || activity.isFinishing) {
            forwardToDevice(payload)
            return
        }

        showGameNotification(payload)
    }

    // Forward the push to GameAlarmManager
    private fun forwardToDevice(gamePayload: MessagePayload) {
        // A payload with neither title nor body is dropped here without any notice.
        if (gamePayload.hasTitleOrBody()) {
            GameAlarmManager.notifyDevice(gamePayload)
        }
    }

    /**
     * The secondary constructor parses the team id string. A value that is not numeric becomes
     * null rather than failing.
     */
    class MessagePayload(private val remoteMessage: RemoteMessage, val game: Game? = null, val teamId: Int? = null) {
        constructor(remoteMessage: RemoteMessage, teamId: String?) :
                this(remoteMessage = remoteMessage, game = null, teamId = teamId?.toIntOrNull())

        /**
         * These flags are computed once, at construction, by exact case-sensitive comparison with
         * the "flag" value, so at most one of them is true.
         */
        private val isDelayed = (getFlag() == "delayed")
        private val isPostponed = (getFlag() == "postponed")
        private val isCancelled = (getFlag() == "cancelled")
        private val isDelayOver = (getFlag() == "delayOver")

        fun hasTitleOrBody(): Boolean {
            return getTitle().isNotEmpty() || getBody().isNotEmpty()
        }

        fun getTitle(): String {
            return remoteMessage.data["title"] ?: ""
        }

        fun getBody(): String {
            return remoteMessage.data["body"] ?: ""
        }

        fun isGameStart(): Boolean {
            // A missing type reads as "", so the message is not treated as a game start.
            return getType().startsWith("game_start_")
        }

        fun getFlag(): String? {
            return remoteMessage.data["flag"]
        }

        fun getType(): String {
            return remoteMessage.data["type"] ?: ""
        }

        val homeScore: Int
            get() = remoteMessage.data["home_score"]?.toIntOrNull() ?: -1

        val awayScore: Int
            get() = remoteMessage.data["away_score"]?.toIntOrNull() ?: -1

        fun hasScoreChanged(): Boolean {
            // Returns true if either side's sent score is above the stored one. Missing scores are
            // -1, so they never trigger it, and a null game always gives false.
            return game != null && (game.homeScore < homeScore || game.awayScore < awayScore)
        }

        val messageText: String
            get() =
                if (game != null && isGameStart()) {
                    if (getFlag().isNullOrEmpty()) {
                        // Worked example at 20:00: a start at 16:00 is before 17:00, giving
                        // game_started. A start at 23:30 is after 23:00, giving game_will_start. A
                        // start at 22:00 gives game_start_now. A start exactly 3 hours away also
                        // counts as now.
                        val past = DateTime.now().minusHours(3)
                        val future = DateTime.now().plusHours(3)
                        val stringRes = when {
                            game.start.isBefore(past) -> {
                                R.string.game_started
                            }
                            game.start.isAfter(future) -> {
                                R.string.game_will_start
                            }
                            else -> {
                                R.string.game_start_now
                            }
                        }
                        SportsApp.application.getString(stringRes, game.start.formatTime())
                    } else {
                        // A flag that matches none of the four known values falls back to the body
                        // text.
                        when {
                            isDelayed -> {
                                Util.getString(R.string.game_delayed)
                            }
                            isPostponed -> {
                                Util.getString(R.string.game_postponed)
                            }
                            isCancelled -> {
                                Util.getString(R.string.game_cancelled)
                            }
                            isDelayOver -> {
                                Util.getString(R.string.game_delay_over)
                            }
                            else -> {
                                getBody()
                            }
                        }
                    }
                } else {
                    // Messages that are not game starts, or that have no game, show the body text,
                    // which may be empty.
                    getBody()
                }
    }

}
