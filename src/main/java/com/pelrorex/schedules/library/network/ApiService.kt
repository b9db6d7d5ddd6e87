/*
 * Retrofit interface declaring GET endpoints whose arguments become query parameters; each returns
 * a Response wrapper, so non-2xx replies arrive as values rather than as thrown errors.
 */
package com.pelrorex.schedules.library.network

import com.pelrorex.schedules.library.model.DraftPick
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.network.responses.AppUpdateResponse
import com.pelrorex.schedules.library.network.responses.DraftResponse
import com.pelrorex.schedules.library.network.responses.LiveUpdateResponse
import com.pelrorex.schedules.library.network.responses.NewsResponse
import com.pelrorex.schedules.library.network.responses.StandingsResponse
import com.pelrorex.schedules.library.network.responses.StatsData
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    /**
     * The paths start with a slash, so Retrofit resolves them against the host root and drops any
     * path in the base URL.
     */
    @GET("/req/game")
    suspend fun getGame(@Query("g") gameId: Int?): Response<Game>

    @GET("/req/stats")
    suspend fun getStats(@Query("l") leagueId: Int?): Response<StatsData>

    @GET("/req/live")
    suspend fun getLiveUpdates(@Query("l") leagueId: Int?): Response<LiveUpdateResponse>

    @GET("/req/app")
    suspend fun getAppUpdate(@Query("l") leagueId: Int?, @Query("s") lastUpdate: String?): Response<AppUpdateResponse>

    @GET("/req/news")
    suspend fun getNews(@Query("l") leagueId: Int?, @Query("i") lastId: String?): Response<NewsResponse>

    @GET("/req/draft")
    suspend fun getDraft(@Query("l") leagueId: Int): Response<DraftResponse>

    /**
     * Same path as getDraft; the added d parameter selects one pick.
     */
    @GET("/req/draft")
    suspend fun getDraftPick(@Query("l") leagueId: Int, @Query("d") pick: Int): Response<DraftPick>

    @GET("/req/standings")
    suspend fun getStandings(@Query("l") leagueId: Int?): Response<StandingsResponse>
}
