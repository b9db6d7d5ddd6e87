/*
 * Each test parses the bundled league in setUp, and most then write it straight to the data
 * sources through storeBundledSchedule. Each one then drives one core entry point (Initialization,
 * Sports, GameFilter, the filter migration or AppNotification) and reads the outcome back from the
 * data sources. Settings.get, Store preferences, Sports and AppNotification are shared by the
 * whole process, so each test sets the flags it depends on before calling in. Only the first-run
 * test loads the bundle through Initialization itself.
 */
package com.pelrorex.schedules.library

import android.net.ConnectivityManager
import android.os.Looper
import com.pelrorex.schedules.library.global.Initialization
import com.pelrorex.schedules.library.global.migrateFilters
import com.pelrorex.schedules.library.model.Alarm
import com.pelrorex.schedules.library.model.Filter
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.schedules.library.model.GameStatus
import com.pelrorex.schedules.library.model.Rank
import com.pelrorex.schedules.library.model.Schedule
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.network.responses.AppUpdateResponse
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.AlarmDataSource
import com.pelrorex.schedules.library.peristence.ConferenceDataSource
import com.pelrorex.schedules.library.peristence.DivisionDataSource
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.LeagueDataSource
import com.pelrorex.schedules.library.peristence.SettingsDataSource
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.ui.ScreenData
import com.pelrorex.schedules.library.utils.JsonAdapters
import com.pelrorex.schedules.library.utils.LocalStore
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import okio.Okio
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

/**
 * The core's rules on a real SQLite database: the first-run load of the bundled league, an app update
 * applied from parsed JSON, the rankings filter, saved filters, alarm pruning and the old filter's
 * migration. The device is offline, so nothing here reaches a server.
 */
@RunWith(RobolectricTestRunner::class)
class CoreDataTest {

    /**
     * Parsed fresh before every test and used as the expected data that database contents are
     * checked against.
     */
    private lateinit var schedule: Schedule

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Giving the ConnectivityManager shadow no active network is what puts the device offline
        // for every test.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        ScreenData.clear()

        val raw = app.resources.openRawResource(R.raw.league)
        // The !! makes setUp fail at once if the raw resource parses to null, instead of each test
        // failing later.
        schedule = JsonAdapters.moshi.adapter(Schedule::class.java).fromJson(Okio.buffer(Okio.source(raw)))!!
    }

    /**
     * Writes the league, conferences, divisions, teams and games as a finished load would, without
     * Initialization, and marks Sports' teams and dates stale only after every table is written.
     */
    private fun storeBundledSchedule() {
        LeagueDataSource.insertOrReplaceLeagues(listOf(schedule.league))
        ConferenceDataSource.saveConferences(schedule.conferences)
        DivisionDataSource.saveDivisions(schedule.divisions)
        TeamDataSource.insertOrReplaceTeams(schedule.teams)
        GameDataSource.saveGames(schedule.games)
        Sports.markTeamsStale()
        Sports.markDatesStale()
    }

    @Test
    fun firstRunLoadsTheBundledLeagueOnceAndSetsUpTheFavouriteTeam() {
        // Both flags are removed so the test can see first run set them: the checks below read the
        // banner with a default of false and the reset flag with a default of true, so they pass
        // only if the values were stored.
        Store.editor.remove("reset-2020-04-14").remove(Store.ShowTeamNotificationBanner.name).commit()
        // Forces the first-run path whatever earlier tests left in the shared Settings.
        Settings.get.isFirstLoad = true
        val progress = mutableListOf<String>()

        // Collecting every progress message lets the test check that both the team and the game
        // steps ran.
        val result = Initialization.initialize(object : Initialization.ProgressListener {
            override fun onProgress(message: String) {
                progress += message
            }
        })

        assertEquals(Initialization.Result.Ok, result)
        // endsWith lets a message carry text before the step name.
        assertTrue(progress.any { it.endsWith("...updating teams...") })
        assertTrue(progress.any { it.endsWith("...updating games...") })
        assertEquals(schedule.league.id, LeagueDataSource.getLeague()!!.id)
        // Ids are sorted on both sides so the check ignores the order in which rows come back.
        assertEquals(schedule.teams.map { it.id }.sorted(), TeamDataSource.getTeams(true).map { it.id }.sorted())
        assertEquals(schedule.conferences.map { it.id }.sorted(), ConferenceDataSource.getAll().map { it.id }.sorted())
        // Each conference read back must hold exactly the divisions whose conferenceId points to
        // it in the bundle.
        for (conference in ConferenceDataSource.getAll()) {
            assertEquals(schedule.divisions.filter { it.conferenceId == conference.id }.map { it.id }.sorted(),
                conference.divisions.map { it.id }.sorted())
        }
        for (game in schedule.games) {
            val stored = GameDataSource.getGameById(game.id)!!
            assertEquals(game.homeId, stored.homeId)
            assertEquals(game.awayId, stored.awayId)
            assertEquals(game.week, stored.week)
            // Start times are compared in millis, so a stored time with the same instant but
            // another zone still passes.
            assertEquals(game.start.millis, stored.start.millis)
        }

        // First-run effects: the team banner, the one-time reset flag and the favourite team.
        assertTrue(Store.preferences.getBoolean(Store.ShowTeamNotificationBanner.name, false))
        assertFalse(Store.preferences.getBoolean("reset-2020-04-14", true))
        // First run sets updatedSince to a fixed value, not the current time.
        assertEquals("2020-04-12 06:00:00", Settings.get.updatedSince)
        // The favourite is looked up by short name through Sports.favoriteTeamKey, and only its id
        // is saved under team_ids.
        val favourite = TeamDataSource.getTeamByShortName(Sports.favoriteTeamKey)!!
        assertTrue(TeamFavorites.isFavorite(favourite))
        assertEquals(favourite.id.toString(), SettingsDataSource.loadJson("team_ids"))

        // With the flag cleared and a league stored, a later start does not load the bundle again.
        val removed = schedule.games.first().id
        // The deleted game is the probe: if the second initialize reloaded the bundle, this game
        // would come back.
        GameDataSource.deleteGame(removed)
        Settings.get.isFirstLoad = false
        Initialization.initialize()
        assertNull(GameDataSource.getGameById(removed))
        // Every other bundled game is still there, so the second start neither reloaded nor
        // dropped data.
        assertEquals(schedule.games.size - 1, schedule.games.count { GameDataSource.getGameById(it.id) != null })
    }

    @Test
    fun appUpdateParsedFromJsonIsAppliedToTheDatabaseAndSettings() {
        storeBundledSchedule()
        // Both flags start false, so the true values read after the update can only come from the
        // update.
        Settings.get.showHiddenFeatures = false
        Settings.get.showLogos = false
        // kept is sent back completed with scores; removed is named under rg and must be deleted.
        val kept = schedule.games.first()
        val removed = schedule.games[1]
        val json = """
            {"status":"ok","dt":"2026-12-12 10:00:00","h":true,"p":true,"s":"2026","t":"news","su":true,
             "teams":[{"id":2,"lid":1,"cid":1,"did":11,"sn":"HAR","n":"Renamed","l":"Hartford","c":"112233"}],
             "games":[
               {"id":9001,"lid":${schedule.league.id},"hid":1,"aid":3,"gst":"2026-12-24T18:00:00.000Z","st":"scheduled","wk":"Week 9"},
               {"id":${kept.id},"lid":${schedule.league.id},"hid":${kept.homeId},"aid":${kept.awayId},"gst":"2026-11-26T20:20:00.000Z",
                "st":"completed","stk":"final","hs":24,"as":17,"wk":"${kept.week}"},
               {"id":9002,"lid":${schedule.league.id + 1},"hid":1,"aid":2,"gst":"2026-12-25T18:00:00.000Z","wk":"Week 9"}],
             "rg":[${removed.id}],
             "rs":{"1":"3-1"},
             "sr":{"1":{"Playoffs":"1-0"}},
             "st":[{"t":"North","hr":false,"r":[{"t":1,"r":1,"v":["3","1"]}]}],
             "pl":{"ap":[{"t":1,"r":4}],"cfp":[{"t":3,"r":2}]},
             "wf":{"60":["AdMob","MoPub:3"]},
             "ak":{"am":{"k":"app-key","b":"banner-key"}},
             "al":{"id":"a1","title":"Title","msg":"Message"}}
        """.trimIndent()
        // Parsing through the app's own Moshi adapter tests the short JSON keys as well as the
        // update logic.
        val response = JsonAdapters.moshi.adapter(AppUpdateResponse::class.java).fromJson(json)!!

        // Response.success wraps the reply as a successful response without touching the network.
        Sports.updateFromAppUpdateResponse(Response.success(response))

        assertEquals("Week 9", GameDataSource.getGameById(9001)!!.week)
        val updated = GameDataSource.getGameById(kept.id)!!
        // st completed with hs 24 must leave the kept game complete, with a home score of 24.
        assertTrue(updated.isComplete)
        assertEquals(24, updated.homeScore)
        assertNull(GameDataSource.getGameById(removed.id))
        // Games of any other league are dropped once games arrive.
        assertNull(GameDataSource.getGameById(9002))
        assertEquals("Renamed", TeamDataSource.getTeamById(2)!!.name)

        // Standings must land both in Sports' memory and in LocalStore.
        assertEquals("North", Sports.standings.single().title)
        assertEquals("North", LocalStore.standings!!.single().title)
        // The wf key "60" becomes the waterfall's percent, and its list becomes the ad order, kept
        // as given.
        assertEquals(60, Settings.get.adWaterfalls!!.single().percent)
        assertEquals(listOf("AdMob", "MoPub:3"), Settings.get.adWaterfalls!!.single().adList)
        assertEquals("app-key", Settings.get.adKey("am")!!.appKey)
        assertEquals("Title", Sports.alertInfo!!.title)
        // The reply's t value becomes the stored default menu.
        assertEquals("news", Store.preferences.getString(Store.DefaultMenu.name, null))
        assertTrue(Sports.showUpgrade)
        assertTrue(Settings.get.showHiddenFeatures)
        assertTrue(Settings.get.showLogos)
        assertTrue(Settings.get.showPlayerPics)
        assertEquals("2026-12-12 10:00:00", Settings.get.updatedSince)
        assertEquals("2026-12-12 10:00:00", LocalStore.settings!!.updatedSince)

        // Records are written a moment later, off the caller's thread.
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 100 ms for up to 10 seconds because the record is written on another thread;
        // the assertions after the loop then report the real value if it never arrives.
        while (TeamDataSource.getTeamById(1)!!.record != "3-1" && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
        }
        val team = TeamDataSource.getTeamById(1)!!
        assertEquals("3-1", team.record)
        // sr maps a team id to named series records, so team 1 gets Playoffs at 1-0.
        assertEquals("1-0", team.seriesRecords!!["Playoffs"])

        // A reply whose status is not "ok" changes nothing.
        val failed = JsonAdapters.moshi.adapter(AppUpdateResponse::class.java)
            .fromJson("""{"status":"error","dt":"2030-01-01 00:00:00","t":"stats","rg":[9001]}""")!!
        // The failed reply has a newer dt, another t and an rg naming 9001, so each of the three
        // checks below would change if the update went through.
        Sports.updateFromAppUpdateResponse(Response.success(failed))
        assertEquals("2026-12-12 10:00:00", Settings.get.updatedSince)
        assertNotNull(GameDataSource.getGameById(9001))
        assertEquals("news", Store.preferences.getString(Store.DefaultMenu.name, null))
    }

    @Test
    fun theRankingsFilterTakesThePolledTeamsAndChosenFiltersAreSavedAndCleared() {
        storeBundledSchedule()
        // The week of the earliest bundled game; the filtered query asks for that week only.
        val first = schedule.games.minByOrNull { it.start.millis }!!.week!!
        val ranked = schedule.teams.last().id
        // Only this one team is ranked, so the rankings filter must return just that week's games
        // where it plays at home or away.
        Sports.setPolls(mapOf("ap" to listOf(Rank(ranked, 1))))
        assertEquals(schedule.games.filter { it.week == first && (it.homeId == ranked || it.awayId == ranked) }.map { it.id }.sorted(),
            GameDataSource.getFilteredGames(listOf(GameFilter(GameFilterType.rankings, 0)), first).map { it.id }.sorted())

        // The chosen filters are kept in the settings table; saving none removes them.
        val chosen = listOf(GameFilter(GameFilterType.team, ranked), GameFilter(GameFilterType.division, schedule.divisions.last().id))
        // The comparison is on lists, so the filters must come back in the order they were saved.
        GameFilter.save(chosen)
        assertEquals(chosen, GameFilter.getAll())
        GameFilter.save(emptyList())
        assertTrue(GameFilter.getAll().isEmpty())
        // Saving an empty list removes the game_filters entry instead of storing an empty one.
        assertNull(SettingsDataSource.loadJson("game_filters"))
    }

    @Test
    fun refreshingAlarmsDropsThoseOfFinishedGamesAndOfGamesBegunOverTwoDaysAgo() {
        storeBundledSchedule()
        val home = schedule.teams[0]
        val away = schedule.teams[1]
        // soon starts in two days and is unfinished, so its alarm must survive.
        val soon = Game(id = 5001, leagueId = schedule.league.id, homeId = home.id, awayId = away.id,
            start = DateTime.now().plusDays(2), week = "Week 9")
        // finished began only four hours ago, but its completed status alone gets its alarm
        // pruned.
        val finished = Game(id = 5003, leagueId = schedule.league.id, homeId = away.id, awayId = home.id,
            start = DateTime.now().minusHours(4), status = GameStatus.completed, week = "Week 8")
        // old is not finished, but it began three days ago, over the two-day limit, so its age
        // gets it pruned.
        val old = Game(id = 5004, leagueId = schedule.league.id, homeId = away.id, awayId = home.id,
            start = DateTime.now().minusDays(3), week = "Week 8")
        GameDataSource.saveGames(listOf(soon, finished, old))

        listOf(soon, finished, old).forEach { game -> Alarm(game).apply { score = true }.save() }
        Sports.refreshAlarms()
        // alarmIds is read only after alarms are marked stale, and it must then hold the surviving
        // alarm alone.
        Sports.markAlarmsStale()
        assertNotNull(AlarmDataSource.getAlarm(soon.alarmId))
        assertNull(AlarmDataSource.getAlarm(finished.alarmId))
        assertNull(AlarmDataSource.getAlarm(old.alarmId))
        assertEquals(listOf(soon.alarmId), Sports.alarmIds.toList())
    }

    @Test
    fun anOldSingleFilterBecomesAGameFilterOnceAndIsThenGone() {
        storeBundledSchedule()
        val team = schedule.teams[0]
        // Stores a team filter in the older single-Filter form for the migration to convert.
        LocalStore.saveFilter(Filter().apply {
            filterType = Filter.Type.Team
            filterValue = team.id
        })
        // Afterwards the team filter exists as exactly one GameFilter and LocalStore.filter is
        // null.
        Initialization.migrateFilters()
        assertEquals(listOf(GameFilter(GameFilterType.team, team.id)), GameFilter.getAll())
        assertNull(LocalStore.filter)
    }

    @Test
    fun aListenerLeavingWhenToldKeepsNoOtherFromBeingTold() {
        var told = 0
        // leaving unregisters itself inside the callback, changing the listener list while
        // notifyGamesUpdated goes through it.
        val leaving = object : AppNotification.GamesListener {
            override fun onGamesUpdated() = AppNotification.removeListener(this)
        }
        val staying = object : AppNotification.GamesListener {
            override fun onGamesUpdated() { told++ }
        }
        AppNotification.addListener(leaving)
        AppNotification.addListener(staying)
        AppNotification.notifyGamesUpdated()
        // Idling the main looper runs whatever notifyGamesUpdated posted there before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // staying is removed so it does not stay registered in the shared AppNotification after
        // this test.
        AppNotification.removeListener(staying)
        // staying must have been called exactly once, even though leaving was added before it and
        // removed itself first.
        assertEquals(1, told)
    }
}
