/*
 * Prepares local data at startup. It reloads the bundled league schedule into the data sources
 * when the one-time reset flag is set or no league is stored, and then prunes games of other
 * leagues. It fetches an app update from the API when scores are stale or the postseason has
 * begun, and then refreshes alarms, favorites, filters, notifications and stats. initialize blocks
 * its caller through the network call, and its Result tells whether fresh update data was applied.
 */
package com.pelrorex.schedules.library.global

import android.util.Log
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.model.Schedule
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.notification.GameAlarmManager
import com.pelrorex.schedules.library.peristence.ConferenceDataSource
import com.pelrorex.schedules.library.peristence.DivisionDataSource
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.LeagueDataSource
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.JsonAdapters
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import kotlinx.coroutines.runBlocking
import okio.Okio
import org.joda.time.LocalDate

object Initialization {

    val instance get() = this
    /**
     * Ok covers a skipped check, an offline device and a failed update alike, while OkUpdated
     * means an app update response was applied.
     */
    enum class Result {
        Ok,
        OkUpdated,
        Error;
    }

    interface ProgressListener {
        fun onProgress(message: String)
    }

    fun initialize(progressListener: ProgressListener? = null): Result {
        Log.i("InitializationTask", "InitializationTask started")

        // Read before anything is cleared, so an empty store forces the bundled reload below.
        val hasLeagues = LeagueDataSource.instance.getLeague() != null
        // Captured once at the start, while the progress text for scores further down rereads
        // Settings.get.isFirstLoad instead.
        val firstTimeLoad = Settings.get.isFirstLoad

        if (firstTimeLoad) {
            if (Sports.instance.favoriteTeamKey != "fancy") {
                Store.editor.putBoolean(Store.ShowTeamNotificationBanner.name, true).apply()
            }

            AnalyticsTracker.instance.logFirstOpen("google")
        }

        val progressMessage = if (firstTimeLoad) "Initializing the app,\nthis may take a few moments.\n\n" else ""

        var updateScores = Sports.instance.isAppUpdateStale(60)

        // resetIfNeeded is evaluated first, so its flag is consumed even when leagues are missing.
        // All five sources are cleared before the insert so no stale rows survive.
        if (resetIfNeeded() || !hasLeagues) {
            LeagueDataSource.instance.clearLeagues()
            TeamDataSource.instance.clearTeams()
            GameDataSource.instance.deleteAllGames()
            ConferenceDataSource.instance.deleteAll()
            DivisionDataSource.instance.deleteAll()

            progressListener?.onProgress(progressMessage + "...updating teams...")

            // Parses the raw league resource with Moshi. A null result leaves the cleared tables
            // empty, yet updateScores is still set, so the network update is attempted.
            val schedule = JsonAdapters.moshi.adapter(Schedule::class.java).fromJson(Okio.buffer(Okio.source(SportsApp.application.resources.openRawResource(R.raw.league))))

            schedule?.let {
                LeagueDataSource.instance.insertOrReplaceLeagues(listOf(schedule.league))
                ConferenceDataSource.instance.saveConferences(schedule.conferences)
                DivisionDataSource.instance.saveDivisions(schedule.divisions)
                TeamDataSource.instance.insertOrReplaceTeams(schedule.teams)

                progressListener?.onProgress(progressMessage + "...updating games...")

                GameDataSource.instance.saveGames(schedule.games)
            }

            updateScores = true
        }

        // always cull the league's game list
        val league = Sports.instance.league
        // Runs on every start, not only after a reload.
        GameDataSource.instance.deleteGamesOfOtherLeagues(league.id)

        var returnValue = Result.Ok

        // check for updates on first load or following the expiration of the update interval
        if (updateScores || league.postSeasonStart.isBefore(LocalDate())) {
            if (NetworkErrorReporter.instance.isOnline()) {
                progressListener?.onProgress(if (Settings.get.isFirstLoad) progressMessage + "...updating scores..."
                else "...updating games...")

                // runBlocking holds the calling thread until the update finishes. Any Throwable is
                // logged and returnValue stays Ok.
                runBlocking {
                    try {
                        val appUpdate = ApiClient.getAppUpdate()
                        Sports.instance.updateFromAppUpdateResponse(appUpdate)
                        returnValue = Result.OkUpdated
                    }
                    catch (e: Throwable) {
                        NetworkErrorReporter.instance.logError("InitializationTask", "app update initialization task, since: ${Settings.get.updatedSince}", e)
                    }
                }
            }
        }

        Sports.instance.refreshAlarms()

        if (firstTimeLoad) {
            // The favorite team is added only on first load, after alarms have been refreshed.
            val favoriteTeam = Sports.instance.favoriteTeam
            favoriteTeam?.let {
                TeamFavorites.add(it)
            }
        }

        // Runs after the first-load favorite is added, so a legacy FavoriteTeams filter picks it
        // up through TeamFavorites.getTeamIds.
        this.migrateFilters()
        Settings.save()
        TeamFavorites.initializePushNotifications()
        GameAlarmManager.updateTeamNotificationChannels(SportsApp.application)
        Sports.instance.fetchStats()

        return returnValue
    }

    // forces a single reload of the bundled schedule, guarded by a one-time preference flag
    private fun resetIfNeeded(): Boolean {
        // A missing key defaults to true, so a fresh install also takes the reset once.
        if (Store.sharedPreferences.getBoolean("reset-2020-04-14", true)) {
            Store.editor.putBoolean("reset-2020-04-14", false).apply()
            // updatedSince is rewound to a fixed value, and Settings.save at the end of initialize
            // writes it to storage.
            Settings.get.updatedSince = "2020-04-12 06:00:00"
            return true
        }
        return false
    }

}
