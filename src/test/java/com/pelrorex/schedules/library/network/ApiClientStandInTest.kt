package com.pelrorex.schedules.library.network

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.StandIn
import com.pelrorex.schedules.library.model.Schedule
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.LeagueDataSource
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.utils.JsonAdapters
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import kotlinx.coroutines.runBlocking
import okio.Okio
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

/**
 * The app's own calls (ApiClient) against the league data API stand-in (stubs/leagueapi), started once
 * on a free loopback port by StandIn, which every test reaching the API shares.
 */
@RunWith(RobolectricTestRunner::class)
class ApiClientStandInTest {

    @Before
    fun startStandIn() {
        StandIn.url
    }

    @Test
    fun appUpdateFillsTheDatabaseAndAnUnknownGameIsAnErrorTheAppHandles() {
        runBlocking {
            // The league comes from the bundled schedule, as on a first run; the stand-in serves its id.
            val raw = RuntimeEnvironment.getApplication().resources.openRawResource(R.raw.league)
            val schedule = JsonAdapters.moshi.adapter(Schedule::class.java).fromJson(Okio.buffer(Okio.source(raw)))!!
            LeagueDataSource.insertOrReplaceLeagues(listOf(schedule.league))
            TeamDataSource.clearTeams()
            GameDataSource.deleteAllGames()

            val appUpdate = ApiClient.getAppUpdate()
            assertTrue(appUpdate.isSuccessful)
            assertEquals("ok", appUpdate.body()!!.status)
            Sports.updateFromAppUpdateResponse(appUpdate)

            val buffalo = TeamDataSource.getTeamByShortName("BUF")
            assertNotNull(buffalo)
            assertEquals(8, TeamDataSource.getTeams(false).size)
            assertEquals(4, GameDataSource.getGamesByWeek("Week 3").size)
            val live = GameDataSource.getGameById(1009)!!
            assertEquals(buffalo!!.id, live.homeId)
            assertTrue(live.isLive)
            assertEquals(appUpdate.body()!!.serverTime, Settings.get.updatedSince)

            // The next update asks for what changed since then: only the game in progress.
            val changes = ApiClient.getAppUpdate()
            assertEquals(listOf(1009), changes.body()!!.games!!.map { it.id })
            assertNull(changes.body()!!.teams)

            // An unknown game is a 404: no body, and the app's update leaves the database alone.
            val unknown = ApiClient.getGame(999999)
            assertFalse(unknown.isSuccessful)
            assertEquals(404, unknown.code())
            assertNull(unknown.body())
            Sports.updateFromGameResponse(unknown)
            assertNull(GameDataSource.getGameById(999999))
            assertNotNull(GameDataSource.getGameById(1009))
        }
    }
}
