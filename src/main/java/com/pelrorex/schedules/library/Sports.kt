/*
 * Sports is a process-wide singleton holding the league, team, game-date, alarm, stats, polls and
 * standings state the screens read, mostly as lazily filled caches backed by the data sources and
 * LocalStore. Network responses come in through the updateFrom* methods: each checks the Retrofit
 * response, writes the data to the data sources, then fires AppNotification events so observers
 * reload. The caches follow a stale-flag pattern: markTeamsStale, markAlarmsStale and
 * markDatesStale only set a flag, and the next read of teamsById, alarmIds, weeks or gameDates
 * rebuilds from storage. Some work, such as applying team records, post-processing stats and
 * refreshing alarms, runs in fire-and-forget coroutines on Dispatchers.Default.
 */
package com.pelrorex.schedules.library

import android.util.Log
import androidx.collection.SparseArrayCompat
import com.pelrorex.schedules.library.ads.AdController
import com.pelrorex.schedules.library.helpers.isAfterOrEqual
import com.pelrorex.schedules.library.helpers.isBeforeOrEqual
import com.pelrorex.schedules.library.model.Alarm
import com.pelrorex.schedules.library.model.AlertInfo
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.League
import com.pelrorex.schedules.library.model.Polls
import com.pelrorex.schedules.library.model.Rank
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Standings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.Waterfall
import com.pelrorex.schedules.library.model.Week
import com.pelrorex.schedules.library.model.getAlarm
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiCoroutineContexts
import com.pelrorex.schedules.library.network.responses.AbstractRecordsResponse
import com.pelrorex.schedules.library.network.responses.AppUpdateResponse
import com.pelrorex.schedules.library.network.responses.LiveUpdateResponse
import com.pelrorex.schedules.library.network.responses.StatsData
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.notification.GameAlarmManager
import com.pelrorex.schedules.library.peristence.AlarmDataSource
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.LeagueDataSource
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.utils.LocalStore
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.LocalDate
import retrofit2.Response

@Suppress("DEPRECATION")
object Sports {

    /**
     * Both instance and get return this same object, so Sports.instance, Sports.get and Sports all
     * refer to one shared state.
     */
    val instance get() = this
    val get get() = this

    /**
     * Starts from the last persisted value, or an empty default, and is replaced only through
     * setPolls.
     */
    var polls: Polls = LocalStore.polls ?: Polls(); private set
    var standings: List<Standings> = LocalStore.standings ?: emptyList(); private set
    val periodsPerGame = 4
    val periodName = "Quarter"
    val empty: String
        get() = ""

    /**
     * Evaluated once when the object is first initialized, not on each read.
     */
    val hasLeagues = LeagueDataSource.hasLeagues()

    /**
     * Drops one leading underscore from the key, so "_x" would become "x"; the literal here has
     * none and passes through unchanged.
     */
    val favoriteTeamKey =
        if ("buf".startsWith("_"))
            "buf".substring(1)
        else "buf"
    private var cachedFavoriteTeam: Team? = null
    val favoriteTeam: Team?
        get() {
            if (cachedFavoriteTeam == null) {
                // Stays null until the first lookup finds a team; teamsById clears it on each
                // rebuild so the next read looks the team up again.
                cachedFavoriteTeam = TeamDataSource.getTeamByShortName(favoriteTeamKey)
            }
            return cachedFavoriteTeam
        }

    private var cachedGameDates: List<LocalDate> = ArrayList()
    private var cachedWeeks: List<Week> = ArrayList()

    private val gameDates: List<LocalDate>
        get() {
            // An empty cache also counts as stale, so with no stored dates the data source is
            // queried again on every access.
            if (datesStale || cachedGameDates.isEmpty()) reloadDates()
            return cachedGameDates
        }

    private val weeks: List<Week>
        get() {
            if (datesStale || cachedWeeks.isEmpty()) reloadDates()
            return cachedWeeks
        }

    private var datesStale = false

    private fun reloadDates() {
        cachedGameDates = GameDataSource.getGameDates()
        cachedWeeks = GameDataSource.getWeeks()
        datesStale = false
    }

    val menuIcon = R.drawable.menu_football

    /**
     * Throws NoSuchElementException when no game dates are stored.
     */
    val lastGameDate: LocalDate
        get() = gameDates.last()

    private var lastAppUpdate: DateTime? = null
    private var lastStatsUpdate: DateTime? = null
    var showUpgrade: Boolean = false; private set
    var alertInfo: AlertInfo? = null; private set
    var isLiveUpdatesEnabled: Boolean = true
    private var teamsStale: Boolean = true
    private var cachedLeague: League? = null

    fun markTeamsStale() { teamsStale = true }

    val league: League
        get() = cachedLeague ?: LeagueDataSource.getLeague()?.also { cachedLeague = it } ?: throw NullPointerException()
    val leagueId: Int
        get() = league.id
    val sportName: String
        get() = league.sport.name
    val isLeagueMissing: Boolean
        get() = (cachedLeague ?: LeagueDataSource.getLeague()) == null

    // region ALARM
    private var alarmsStale = true
    private var cachedAlarmIds = ConcurrentLinkedQueue<String>()
    fun markAlarmsStale() { alarmsStale = true }

    /**
     * Rebuilds the queue from stored compound ids only after markAlarmsStale; otherwise the same
     * queue instance is returned each time.
     */
    val alarmIds: ConcurrentLinkedQueue<String>
        get() {
            if (alarmsStale) {
                cachedAlarmIds = ConcurrentLinkedQueue(AlarmDataSource.getCompoundIds())
                alarmsStale = false
            }
            return cachedAlarmIds
        }

    /**
     * Computed once from the alarm ids at initialization; updateFromAppUpdateResponse uses it to
     * decide whether refreshAlarms runs after games change.
     */
    private val hasTeamKey = alarmIds.any { it.startsWith("team_") }

    fun hasAlarm(alarmId: String): Boolean {
        return alarmIds.contains(alarmId)
    }

    // endregion

    fun clear() {
    }

    // region LEAGUE
    fun getWeekName(date: LocalDate): String {
        // Dates on or after the last week's end map to the last week, and dates on or before the
        // first week's start map to the first.
        val weeks = weeks
        if (weeks.isEmpty()) return "Week 1"
        if (weeks.last().end.isBeforeOrEqual(date)) return weeks.last().name
        if (weeks.first().start.isAfterOrEqual(date)) return weeks.first().name
        val now = DateTime.now()
        // The hour comes from the current clock, not from date, so a date one day past a week's
        // end still counts as that week only before 5 AM now.
        val hour = now.hourOfDay

        // The last week is skipped because a date falling past every earlier week already resolves
        // to it below. Example: weeks ending on days 11 and 18; date 12 at 3 AM gives the first
        // week (12 is its end plus one and the hour is under 5), and at 10 AM it gives the second
        // week.
        for (idx in 0 until weeks.size - 1) {
            val week = weeks[idx]
            val endDate = week.end.plusDays(1)
            if (date.isBefore(endDate) || (date.isEqual(endDate) && hour < 5)) {
                return week.name
            }
        }

        return weeks.last().name
    }

    /**
     * Moves one week forward or back from the named week and clamps at both ends, so asking for
     * the week after the last one returns the last one again.
     */
    fun getAdjacentWeekName(next: Boolean, currentWeekName: String): String {
        val weeks = weeks
        var index = -1
        for (idx in 0 until weeks.size) {
            val week = weeks[idx]
            if (week.name == currentWeekName) {
                index = idx
                break
            }
        }
        if (index == -1) {
            // An unknown name falls back to the first week, or "Week 1" when there are no weeks.
            return weeks.firstOrNull()?.name ?: "Week 1"
        }
        index = if (next) index + 1 else index - 1
        val adjacentWeek = when {
            index < 0 -> weeks.first()
            index >= weeks.size -> weeks.last()
            else -> weeks[index]
        }
        return adjacentWeek.name
    }

    /**
     * Needs at least one stored game date; with none, last() throws. Walks forward one day at a
     * time until it hits a game date or reaches the last one. Example: game dates 3, 7 and 10;
     * date 4 steps 5, 6, 7 and returns 7, while date 11 returns 10.
     */
    fun findNextGameDate(date: LocalDate): LocalDate {
        val gameDates = gameDates
        return if (date.isAfterOrEqual(gameDates.last())) gameDates.last()
        else {
            var result = date
            while (result.isBefore(gameDates.last()) && !gameDates.contains(result)) result = result.plusDays(1)
            result
        }
    }
    // endregion

    // region ALARM REFRESH
    fun refreshAlarms() {
        // Game alarms are kept or dropped, team alarms spawn per-game alarms, and any other
        // alarmable removes its alarm.
        val alarms = AlarmDataSource.getAllAlarms()
        val yesterday = LocalDate.now().minusDays(1)
        for (alarm in alarms) {
            val alarmable = alarm.alarmable
            if (alarmable is Game) {
                // An unfinished game's alarm is removed once the game started more than two days
                // ago; otherwise it is saved again.
                if (alarmable.isCompleteOrCancelled) {
                    alarm.remove()
                } else if (alarmable.start.plusDays(2).isBeforeNow) {
                    alarm.remove()
                } else {
                    alarm.save()
                }
                // cancelGameAlarm is called for every game alarm, whether it was kept or removed.
                GameAlarmManager.cancelGameAlarm(alarmable)
            } else if (alarmable is Team) {
                // Looks at the team's games from yesterday on, passing 5 * 3 = 15 as the range.
                val games = GameDataSource.getGamesForTeamInRange(alarmable, yesterday, 5 * 3)
                for (game in games) {
                    if (!game.isComplete && !game.isCancelledOrPostponed) {
                        // Only games with no alarm of their own get one, so running this twice
                        // creates no duplicates, and a game alarm the user changed is never
                        // overwritten by the team alarm.
                        if (game.getAlarm() == null) {
                            val teamAlarm = Alarm(game)
                            // The new game alarm copies its options from the team alarm before
                            // being saved.
                            teamAlarm.updateFrom(alarm)
                            teamAlarm.save()
                            GameAlarmManager.cancelGameAlarm(game)
                        }
                    }
                }
            } else {
                alarm.remove()
            }
        }
        if (alarms.isNotEmpty()) {
            // Saving and removing change the stored ids, so the alarmIds cache must be rebuilt on
            // next read.
            markAlarmsStale()
        }
    }
    // endregion

    // region STATS

    var stats: StatsData? = LocalStore.statsData

    /**
     * True when there has been no stats update yet in this process. Example: minutesAge 60 with
     * the last update 90 minutes ago gives true.
     */
    fun isStatsStale(minutesAge: Int): Boolean = lastStatsUpdate?.isBefore(DateTime.now().minusMinutes(minutesAge)) ?: true

    // endregion

    // region Common
    val teamsById: SparseArrayCompat<Team> get() {
        // Locked so that concurrent readers, such as the applyRecords coroutine and the UI, never
        // see the map half rebuilt.
        return synchronized(lock) {
            if (cachedTeamsById.isEmpty() || teamsStale) {
                cachedTeamsById.clear()
                for (team in TeamDataSource.getTeams(true)) {
                    cachedTeamsById.put(team.id, team)
                }
                teamsStale = false
                // Team objects were reloaded, so the favorite team is looked up again on next
                // access.
                cachedFavoriteTeam = null
            }
            // The live shared map is returned, not a copy, so callers must not modify it.
            cachedTeamsById
        }
    }

    private var cachedTeamsById = SparseArrayCompat<Team>()

    private val lock = Object()
    // endregion

    var settings: Settings = LocalStore.settings ?: Settings(); private set

    fun isDarkTheme(): Boolean  = settings.darkTheme
    @get:JvmName("isDarkThemeValue") val isDarkTheme get() = isDarkTheme()

    // region FETCH
    fun isAppUpdateStale(minutesAge: Int): Boolean = lastAppUpdate?.isBefore(DateTime.now().minusMinutes(minutesAge)) ?: true
    // endregion

    // region NETWORK
    fun markDatesStale() {
        datesStale = true
    }

    /**
     * A null response or a null body is logged with the request name and treated as failure before
     * the HTTP status is checked.
     */
    private fun Response<*>?.isResponseSuccessful(requestName: String): Boolean {
        if (this != null && body() != null) {
            return isSuccessful
        }
        Log.w("Sports", "$requestName Response unsuccessful, " +
                if (this == null) "response is null" else "code=${code()}, ${message()}")
        return false
    }

    /**
     * Runs only when the body has a non-empty records map, so series records alone are never
     * applied.
     */
    private fun <T : AbstractRecordsResponse> applyRecords(retrofitResponse: Response<T>) {
        if (!retrofitResponse.isResponseSuccessful("RecordsResponse")) return
        val response = retrofitResponse.body() ?: return
        val records = response.records
        if (records.isNullOrEmpty()) return
        CoroutineScope(Dispatchers.Default).launch {
            // The work waits two seconds off the caller's thread, and the caller returns at once
            // without waiting for the teams to be saved.
            delay(2000)
            val updatedTeams = mutableMapOf<Int, Team>()
            response.records?.forEach { (k, v) ->
                teamsById.get(k)?.let {
                    it.record = v
                    updatedTeams[it.id] = it
                }
            }
            // Teams already touched by records are reused from updatedTeams, so a team with both a
            // record and series records is saved once with both values.
            response.seriesRecords?.forEach { (k, v) ->
                (updatedTeams[k] ?: teamsById.get(k))?.let {
                    it.seriesRecords = v
                    updatedTeams[it.id] = it
                }
            }
            if (updatedTeams.isNotEmpty()) {
                TeamDataSource.insertOrReplaceTeams(updatedTeams.values.toList())
                AppNotification.notifyTeamsUpdated()
            }
        }
    }

    fun updateFromLiveResponse(retrofitResponse: Response<LiveUpdateResponse>) {
        val response = retrofitResponse.body()
        // Only a successful response whose status is exactly "ok" is applied; any other status is
        // logged and ignored.
        if (!retrofitResponse.isResponseSuccessful("LiveUpdate") || "ok" != response?.status) {
            Log.w("Sports", "updateFromLiveResponse unsuccessful, status=${response?.status}")
            return
        }
        response?.let { liveUpdate ->
            val games = liveUpdate.games
            if (!games.isNullOrEmpty()) {
                for (game in games) {
                    GameDataSource.getGameById(game.id)?.let {
                        // Incoming live games carry no plays, boxscore or preview, so the stored
                        // values are copied across before saving so they are kept.
                        game.plays = it.plays
                        game.boxscore = it.boxscore
                        game.preview = it.preview
                    }
                }
                GameDataSource.saveGames(games)
                AppNotification.notifyGamesUpdated()
            }
            applyRecords(retrofitResponse)
        }
    }

    fun updateFromStatsResponse(retrofitResponse: Response<StatsData>) {
        if (!retrofitResponse.isResponseSuccessful("StatsData")) return
        retrofitResponse.body()?.let {
            CoroutineScope(Dispatchers.Default).launch {
                // Stats are post-processed in the background, then published to stats, announced,
                // and persisted, in that order.
                val stats = it.postProcess()
                this@Sports.stats = stats
                AppNotification.notifyStatsUpdated()
                LocalStore.saveStatsData(stats)
            }
            // Set at once, before the background work ends, so isStatsStale turns false while
            // stats may still hold the older value.
            lastStatsUpdate = DateTime.now()
        }
    }

    fun updateFromGameResponse(response: Response<Game>) {
        if (!response.isResponseSuccessful("Game")) return
        response.body()?.let {
            // Observers are told before the game is saved, so a reload triggered by the event may
            // still read the stored older game.
            AppNotification.notifyGameUpdated(it)
            GameDataSource.saveGame(it)
        }
    }

    fun updateFromAppUpdateResponse(retrofitResponse: Response<AppUpdateResponse>) {
        val response = retrofitResponse.body()
        if (!retrofitResponse.isResponseSuccessful("AppUpdate") || "ok" != response?.status) {
            Log.w("Sports", "updateFromAppUpdateResponse unsuccessful, status=${response?.status}]")
            return
        }
        retrofitResponse.body()?.let {
            showUpgrade = it.showUpgrade

            // A missing default tab removes the stored preference instead of leaving the old one.
            it.defaultTab?.let { tab -> Store.editor.putString(Store.DefaultMenu.name, tab).apply() } ?: Store.editor.remove(Store.DefaultMenu.name).apply()

            it.leagues?.let { leagues ->
                if (leagues.isNotEmpty()) {
                    // Leagues are written before games, since the game step below reads leagueId.
                    LeagueDataSource.insertOrReplaceLeagues(leagues)
                    AppNotification.notifyLeaguesUpdated()
                }
            }

            // update local state with server records
            var teamsUpdated = false
            it.teams?.let { teams ->
                if (teams.isNotEmpty()) {
                    TeamDataSource.insertOrReplaceTeams(teams)
                    teamsUpdated = true
                }
            }

            applyRecords(retrofitResponse)

            var gamesUpdated = false
            it.games?.let { games ->
                if (games.isNotEmpty()) {
                    GameDataSource.saveGames(games)
                    // Once new games are saved, games stored for any league other than the current
                    // one are deleted.
                    GameDataSource.deleteGamesOfOtherLeagues(leagueId)
                    gamesUpdated = true
                }
            }
            var gamesRemoved = 0
            it.gameIdsToRemove?.forEach { gameId ->
                gamesRemoved += GameDataSource.deleteGame(gameId.toInt())
            }

            // Team and game events are sent only after every write in this response is done.
            if (teamsUpdated) {
                AppNotification.notifyTeamsUpdated()
            }
            if (gamesUpdated || gamesRemoved > 0) {
                AppNotification.notifyGamesUpdated()
                // Alarm refresh runs in the background and only when a team alarm existed at
                // initialization.
                if (hasTeamKey) {
                    CoroutineScope(Dispatchers.Default).launch {
                        refreshAlarms()
                    }
                }
            }

            it.polls?.let { polls -> setPolls(polls) }
            it.standings?.let { standings -> setStandings(standings) }

            if (it.waterfalls.isNotEmpty()) {
                val waterfalls = mutableListOf<Waterfall>()
                for (entry in it.waterfalls) {
                    // Each map entry becomes one Waterfall, and the list replaces the settings
                    // value as a whole.
                    waterfalls.add(Waterfall(entry.key, entry.value))
                }
                settings.adWaterfalls = waterfalls
                AdController.onWaterfallsUpdated()
            }
            it.adKeys?.let { adKeys -> Settings.get.adKeys = adKeys }
            alertInfo = it.alertInfo

            settings.updatedSince = it.serverTime
            // The server can turn hidden features on but never off.
            if(it.showHiddenFeatures && !settings.showHiddenFeatures) {
                settings.showHiddenFeatures = true
            }

            settings.showPlayerPics = it.showPlayerPics
            // Settings are persisted once after all fields change, and lastAppUpdate is stamped
            // last, so isAppUpdateStale stays true if an earlier step throws.
            Settings.save()
            lastAppUpdate = DateTime.now()

        }
    }
    // endregion

    // region PLAYER PICS
    fun getPlayerPicUrl(externalId: String): Pair<String, Double>? = if (!Settings.get.showPlayerPics) null else  Pair("http://static.nfl.com/static/content/public/static/img/fantasy/transparent/200x200/$externalId.png", 1.0)

    /**
     * Returns without a request when stats exist and are under 60 minutes old, or when there is no
     * connectivity. Failures in the request are logged, not thrown.
     */
    fun fetchStats() {
        if ((stats != null && !isStatsStale(60)) || !NetworkErrorReporter.instance.checkConnectivity()) {
            return
        }
        CoroutineScope(ApiCoroutineContexts.ioContext).launch {  //launch in background
            try {
                val response = ApiClient.getStats()
                updateFromStatsResponse(response)
            } catch (e: Throwable) {
                NetworkErrorReporter.instance.logError("Sports", "fetchStats", e)
            }
        }
    }

    /**
     * Parsed polls replace the current ones, observers are told via the teams event, then the
     * result is persisted.
     */
    fun setPolls(pollMap: Map<String, List<Rank>>) {
        val p = Polls.parse(pollMap)
        polls = p
        AppNotification.notifyTeamsUpdated()
        LocalStore.savePolls(p)
    }
    /**
     * Standings are replaced, announced, then persisted, in the same order as setPolls.
     */
    fun setStandings(standings: List<Standings>) {
        this.standings = standings
        AppNotification.notifyStandingsUpdated()
        LocalStore.saveStandings(standings)
    }
    // endregion
}
