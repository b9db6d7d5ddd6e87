/*
 * Builds one shared Moshi instance with five custom adapters registered, then creates typed
 * adapters for Game, Team, League, Conference and Division from it. All of this runs once, when
 * the object is first accessed. Other code, such as LocalStore, calls moshi.adapter on this same
 * instance, so the adapters it builds also use the custom ones.
 */
package com.pelrorex.schedules.library.utils

import com.pelrorex.schedules.library.model.Conference
import com.pelrorex.schedules.library.model.Division
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.League
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.serializer.DateTimeAdapter
import com.pelrorex.schedules.library.model.serializer.HomeAwayAdapter
import com.pelrorex.schedules.library.model.serializer.HomeAwayIntsAdapter
import com.pelrorex.schedules.library.model.serializer.HomeAwayPercentsAdapter
import com.pelrorex.schedules.library.model.serializer.LocalDateAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

object JsonAdapters {

    val moshi: Moshi

    val gameAdapter: JsonAdapter<Game>
    val teamAdapter: JsonAdapter<Team>
    val leagueAdapter: JsonAdapter<League>
    val conferenceAdapter: JsonAdapter<Conference>
    val divisionAdapter: JsonAdapter<Division>

    init {
        // Every custom adapter must be added before build(), because the built Moshi cannot take
        // new registrations.
        val builderMoshi = Moshi.Builder()
        builderMoshi.add(LocalDateAdapter())
        builderMoshi.add(DateTimeAdapter())
        builderMoshi.add(HomeAwayAdapter())
        builderMoshi.add(HomeAwayIntsAdapter())
        builderMoshi.add(HomeAwayPercentsAdapter())
        moshi = builderMoshi.build()

        // Each adapter is looked up once here, so callers reuse these instances instead of asking
        // moshi again per parse.
        gameAdapter = moshi.adapter(Game::class.java)
        teamAdapter = moshi.adapter(Team::class.java)
        leagueAdapter = moshi.adapter(League::class.java)
        conferenceAdapter = moshi.adapter(Conference::class.java)
        divisionAdapter = moshi.adapter(Division::class.java)

    }
}
