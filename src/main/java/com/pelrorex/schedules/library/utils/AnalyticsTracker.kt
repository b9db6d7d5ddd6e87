/*
 * Turns app activity (first open, settings, ad results, favorite changes, game and team views,
 * tabs, filters, screens, links, shares and alarm notifications) into Crashlytics Answers custom
 * events. Each public log method builds a string attribute map and passes it to sendEvent.
 * sendEvent copies the non-null values onto a CustomEvent and logs it. Game-based events share
 * addGameAttributes, so status and team names are recorded the same way everywhere.
 */
package com.pelrorex.schedules.library.utils

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.pelrorex.schedules.library.ads.Ad
import com.pelrorex.schedules.library.ads.AdDetails
import com.pelrorex.schedules.library.model.Alarmable
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.alarm

object AnalyticsTracker {

    /**
     * Both instance and get return the object itself.
     */
    val instance get() = this
    val get get() = this
    /**
     * A live game reports "in progress" whatever its status; any other game reports its status
     * enum's name.
     */
    private fun describeGameStatus(game: Game): String {
        return if (game.isLive) "in progress" else game.status.name
    }

    fun logFirstOpen(store: String) {
        sendEvent("First Open", mapOf("store" to store))
    }

    fun logSetting(setting: String, value: String) {
        // The setting name itself is the attribute key, so each setting shows up as its own
        // attribute under the single "Setting" event.
        sendEvent("Setting", mapOf(setting to value))
    }

    /**
     * For example, logBooleanSetting("Sound", true) sends "Setting" with {Sound: on}.
     */
    fun logBooleanSetting(setting: String, value: Boolean) {
        logSetting(setting, (if (value) "on" else "off"))
    }

    fun logAdImpression(ad: Ad) {
        sendEvent("Ad Impression", mapOf("network" to AdDetails.network(ad), "type" to AdDetails.type(ad)))
    }

    fun logAdFailed(ad: Ad) {
        sendEvent("Ad Failed", mapOf("network" to AdDetails.network(ad), "type" to AdDetails.type(ad)))
    }

    /**
     * The team is stored under either "Added" or "Removed", so one event name covers both
     * directions.
     */
    fun logFavoriteTeam(team: String, added: Boolean) {
        val attributes: MutableMap<String, String> =
            HashMap()
        if (added) {
            attributes["Added"] = team
        } else {
            attributes["Removed"] = team
        }
        sendEvent("Favorite Team", attributes)
    }

    fun logGameView(game: Game) {
        val attributes: MutableMap<String, String> =
            HashMap()
        addGameAttributes(attributes, game)
        sendEvent("Game View", attributes)
    }

    fun logTeamView(team: Team) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["Team"] = team.shortName
        sendEvent("Team View", attributes)
    }

    fun logGameViewTab(game: Game, tab: CharSequence) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["Tab"] = tab.toString()
        sendEvent("Game View Tab", attributes)
    }

    fun logTeamViewTab(team: Team, tab: CharSequence) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["Tab"] = tab.toString()
        sendEvent("Team View Tab", attributes)
    }

    fun logGameListFilter(filter: String) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["filter"] = filter
        sendEvent("Game List", attributes)
    }

    fun logScreenView(screen: String) {
        // The event name is the screen name plus " Screen", so "Settings" becomes "Settings
        // Screen"; no attributes are sent.
        sendEvent(screen + " Screen", null)
    }

    fun logLinkTap(link: String) {
        sendEvent("Link Tap", mapOf("link" to link))
    }

    /**
     * A null game adds nothing, and a missing home or away team leaves that key out rather than
     * writing an empty value.
     */
    private fun addGameAttributes(attributes: MutableMap<String, String>, game: Game?) {
        if (game != null) {
            attributes["Game Status"] = describeGameStatus(game)
            val homeTeam = game.homeTeam
            if (homeTeam != null) {
                attributes["Home Team"] = homeTeam.shortName
            }
            val awayTeam = game.awayTeam
            if (awayTeam != null) {
                attributes["Away Team"] = awayTeam.shortName
            }
        }
    }

    /**
     * Logs nothing when the alarmable has no alarm; LinkedHashMap keeps the attributes in the
     * order they are added.
     */
    fun logAlarmNotification(alarmable: Alarmable) {
        val alarm = alarmable.alarm
        if (alarm != null) {
            val attributes: MutableMap<String, String> =
                LinkedHashMap()
            val gameStart = alarm.gameStart
            if (gameStart != null) {
                // Game Start goes through toInt first, so it is sent as a whole number.
                attributes["Game Start"] = gameStart.toInt().toString()
            }
            attributes["Period End"] = alarm.periodEnd.toString()
            attributes["Game End"] = alarm.gameEnd.toString()
            attributes["Overtime"] = alarm.overtime.toString()
            attributes["Close Game"] = alarm.closeGame.toString()
            attributes["Scores"] = alarm.score.toString()
            attributes["Redzone"] = alarm.redZone.toString()
            var eventName = ""
            // Game alarms add the shared game attributes, while Team alarms add only the team's
            // short name; each gets its own event name.
            if (alarmable is Game) {
                addGameAttributes(attributes, (alarmable as Game?))
                eventName = "Notification Game"
            } else if (alarmable is Team) {
                attributes["Team"] = (alarmable as Team).shortName
                eventName = "Notification Team"
            }
            sendEvent(eventName, attributes)
        }
    }

    fun logShareGame(game: Game) {
        val attributes: MutableMap<String, String> =
            HashMap()
        addGameAttributes(attributes, game)
        sendEvent("Share Game", attributes)
    }

    /**
     * The map may hold null values; those keys are skipped, and a null map sends the event with no
     * attributes at all.
     */
    private fun sendEvent(eventName: String, attributes: Map<String, String?>?) {
        val event = CustomEvent(eventName)
        if (attributes != null) {
            for (attributeKey in attributes.keys) {
                val value = attributes[attributeKey]
                if (value != null) event.putCustomAttribute(attributeKey, value)
            }
        }
        Answers.getInstance().logCustom(event)
    }
}
