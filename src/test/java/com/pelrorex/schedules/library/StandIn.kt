package com.pelrorex.schedules.library

import leagueapi.LeagueApiServer

/**
 * The league API stand-in (stubs/leagueapi), started once for the tests of a Robolectric sandbox and
 * left running. ApiClient reads the league.api.url property once, when it is first used, so every
 * test that reaches the API touches StandIn.url before anything touches ApiClient.
 */
object StandIn {
    /**
     * Port 0 lets the system pick a free port. league.api.url is set before the lazy value
     * returns, so ApiClient's first read sees it.
     */
    private val server: LeagueApiServer by lazy {
        LeagueApiServer.start(0).also { System.setProperty("league.api.url", it.url()) }
    }

    /** Starts the stand-in on its first use and gives its URL. */
    val url: String get() = server.url()
}
