/*
 * Represents one game decoded from short JSON keys by a Moshi-generated adapter and derives
 * display text and state flags from those fields. Team data comes from Sports.teamsById, favorites
 * from TeamFavorites, and score hiding from Settings, so many results depend on that shared state
 * at the time of the call. Status text prefers statusKey and falls back to the GameStatus label.
 * Availability of detail data is checked against the short codes in availableData.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.helpers.isToday
import com.pelrorex.schedules.library.model.baseball.BaseballLiveStatus
import com.pelrorex.schedules.library.model.football.FootballLiveStatus
import com.pelrorex.schedules.library.ui.fragments.GameListFragment
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * Defaults let the generated adapter fill absent keys; a missing gst gives a start equal to the
 * moment of decoding. boxscore, preview and plays are var so detail data can be attached after
 * decoding.
 */
@JsonClass(generateAdapter = true)
data class Game(

        @Json(name = "id") val id: Int = 0,
        @Json(name = "dt") val dt: String? = null,
        @Json(name = "lid") val leagueId: Int = 0,
        @Json(name = "hid") val homeId: Int = 0,
        @Json(name = "aid") val awayId: Int = 0,
        @Json(name = "gst") val start: DateTime = DateTime.now(),
        @Json(name = "st") val status: GameStatus = GameStatus.scheduled,
        @Json(name = "stk") val statusKey: String? = null,
        @Json(name = "cga") val closeGameNotified: Boolean = false,

        @Json(name = "hs") val homeScore: Int = 0,
        @Json(name = "as") val awayScore: Int = 0,

        @Json(name = "gt") val gameType: GameType = GameType.regular,
        @Json(name = "gs") val gameSeries: String? = null,

        @Json(name = "sd") val stadium: String? = null,

        @Json(name = "bw") val bowl: String? = null,

        @Json(name = "tv") val tv: String? = null,
        @Json(name = "rd") val radio: String? = null,

        @Json(name = "cp") val currentPeriod: Int? = null,

        @Json(name = "wk") val week: String? = null,

        @Json(name = "o") val odds: Odds? = null,

        @Json(name = "ad") val availableData: List<String>? = null,

        @Json(name = "lp") val listPreview: ListPreview? = null,

        @Json(name = "lv") val live: LiveStatus? = null,

        @Json(name = "lc") val listComplete: ListComplete? = null,

        @Json(name = "fblv") val footballLive: FootballLiveStatus? = null,

        @Json(name = "bblv") val baseballLive: BaseballLiveStatus? = null,

        @Json(name = "bx") var boxscore: Boxscore? = null,
        @Json(name = "pre") var preview: Preview? = null,
        @Json(name = "pl") var plays: GamePlays? = null,

        @Json(name = "tu") val ticketUrl: String? = null

) : Alarmable, GameListFragment.ListItem {

    companion object {
        private const val TAG = "Game"

        /**
         * Codes matched against availableData entries by availablePreview, availablePlays and
         * availableBoxscore.
         */
        const val DATA_PREVIEW = "m"
        const val DATA_PLAYS = "p"
        const val DATA_BOXSCORE = "b"
    }

    // For example, id 42 gives "game_42".
    override val alarmId: String
        get() = "game_$id"

    val hasFavoriteTeam: Boolean
        get() = TeamFavorites.isFavorite(homeId) || TeamFavorites.isFavorite(awayId)

    val homeTeam: Team?
        get() = Sports.teamsById[homeId]

    val homeTeamName: String
        get() = homeTeam?.nameModified ?: ""

    val awayTeam: Team?
        get() = Sports.teamsById[awayId]

    // The homeTeam and awayTeam properties already produce JVM getters named getHomeTeam and
    // getAwayTeam, so these functions need distinct JVM names to compile.
    @JvmName("homeTeamOrNull") fun getHomeTeam() = homeTeam
    @JvmName("awayTeamOrNull") fun getAwayTeam() = awayTeam

    val awayTeamName: String
        get() = awayTeam?.nameModified ?: ""

    val hasOdds: Boolean
        get() = odds?.hasOdds ?: false

    val hasRadio: Boolean
        get() = !radio.isNullOrEmpty()

    // Example: useSpread with spread "-3.5", total "44.5" and home shortName "ABC" gives "ABC -3.5
    // O/U 44.5". A "PK" or blank line is shown without a team name. With no line but a total, the
    // result is " O/U 44.5", with a leading space.
    val oddsDisplayLine: String
        get() {

            var odds = ""

            this.odds?.let {
                // Odds present but hasOdds false gives an empty line, even if a total exists.
                if (!hasOdds) {
                    return ""
                }
                val odd = if (it.useSpread) it.spread else it.homeMoneyLine
                odd?.let { line ->

                    odds = if (line.isNotBlank() && line != "PK") {
                        "${homeTeam?.shortName} $line"
                    } else {
                        line
                    }

                }

                it.total?.let { overUnder ->
                    odds += " O/U $overUnder"
                }
            }

            return odds
        }

    val hasTV: Boolean
        get() = !tv.isNullOrEmpty()

    val isScheduled: Boolean
        get() = status == GameStatus.scheduled

    val isComplete: Boolean
        get() = status == GameStatus.completed

    val isPreseason: Boolean
        get() = gameType == GameType.preseason

    // Any GameType other than preseason and postseason counts as regular season.
    val isRegularSeason: Boolean
        get() = !isPreseason && !isPostSeason

    val isPostSeason: Boolean
        get() = gameType == GameType.postseason

    val isPostponed: Boolean
        get() = status == GameStatus.postponed

    val isSuspended: Boolean
        get() = status == GameStatus.suspended

    val isCancelled: Boolean
        get() = status == GameStatus.cancelled

    val isDelayed: Boolean
        get() = status == GameStatus.delayed

    val isCancelledOrPostponed: Boolean
        get() = isCancelled || isPostponed

    val isCompleteOrCancelled: Boolean
        get() = isComplete || isCancelledOrPostponed
    // The property getter already has the JVM name isCompleteOrCancelled, so this function is
    // renamed to avoid a clash.
    @JvmName("completeOrCancelled") fun isCompleteOrCancelled() = isCompleteOrCancelled

    // Compares the start time with the clock only, so a postponed or cancelled game past its start
    // time still reports true.
    val hasStarted: Boolean
        get() = start.isBeforeNow

    val isFinalOvertime: Boolean get() {
        return statusKey == "final_ot"
    }

    val isFinalShootOut get() = false

    // Games without a confirmed start time are scheduled at 22:00
    val isTimeTBD: Boolean
        get() = start.hourOfDay == 22

    val hasShownCloseGameNotification: Boolean
        get() = closeGameNotified

    // Equal scores, including 0-0 before kickoff, give null.
    val winningTeamId: Int?
        get() = when {
            homeScore > awayScore -> homeId
            awayScore > homeScore -> awayId
            else -> null
        }

    // True only when the setting is on and the game's local start date is today.
    fun hideScores(): Boolean {
        return Settings.get.hideTodayScores && startDay.isToday()
    }
    @get:JvmName("hideScoresValue") val hideScores get() = hideScores()

    val statusStringResource: Int
        get() {
            // While scores are hidden, the final keys are skipped so that, for example, "final_ot"
            // shows the GameStatus label instead of revealing overtime.
            if (!hideScores()) {

                if (statusKey == "final") return R.string.game_status_complete
                if (statusKey == "final_ot") return R.string.game_status_final_ot
                if (statusKey == "final_so") return R.string.game_status_final_so

            }

            return status.getLabel()
        }

    val startDay: LocalDate
        get() = start.toLocalDate()

    // Depends only on footballLive through liveBase; live and baseballLive are not consulted.
    val isLive: Boolean
        get() = liveBase != null

    val statusDisplay: String
        get() = Util.getString(statusStringResource)

    val weekDisplay: String
        get() {

            week?.let {

                // Drops the first ten characters, so "Preseason Week 2" becomes "Week 2".
                return if (it.startsWith("Preseason")) it.substring(10)
                else it
            }

            return ""
        }

    val availablePreview: Boolean
        get() = availableData?.contains(DATA_PREVIEW) ?: false

    val availablePlays: Boolean
        get() = availableData?.contains(DATA_PLAYS) ?: false

    val availableBoxscore: Boolean
        get() = availableData?.contains(DATA_BOXSCORE) ?: false

    // Elvis binds tighter than ||, so an unknown home or away team counts as having no alarm
    // rather than short-circuiting the check.
    val hasGameOrTeamAlarm: Boolean
        get() = hasAlarm || homeTeam?.hasAlarm ?: false || awayTeam?.hasAlarm ?: false

    // Only the football live status is returned, whatever the sport.
    val liveBase: LiveStatus?
        get() {
            return footballLive
        }
}
