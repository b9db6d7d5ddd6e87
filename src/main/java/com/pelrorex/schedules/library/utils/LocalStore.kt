/*
 * Persists small pieces of app data as JSON through SettingsDataSource, serializing with the
 * shared Moshi from JsonAdapters. Single objects are saved through putJson under their class and
 * read back with loadInstance for the same class. Lists are stored under fixed string keys with
 * parameterized adapters. Every save method is @Synchronized on the object, while the getters are
 * not. Draft filters are stored as a comma-joined string rather than JSON.
 */
package com.pelrorex.schedules.library.utils

import com.pelrorex.schedules.library.model.Filter
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.Polls
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Standings
import com.pelrorex.schedules.library.network.responses.StatsData
import com.pelrorex.schedules.library.peristence.SettingsDataSource
import com.squareup.moshi.Types

/**
 * Local persistence for various small pieces of app data.
 */
object LocalStore {

    val instance get() = this

    //region settings
    @Synchronized
    fun saveSettings(settings: Settings) {
        // A Settings adapter is built on each save. The JSON is stored for Settings::class, the
        // same class the getter passes to loadInstance.
        putJson(Settings::class.java, JsonAdapters.moshi.adapter<Settings>(Settings::class.java).toJson(settings))
    }

    val settings: Settings?
        get() = SettingsDataSource.loadInstance(Settings::class.java)
    //endregion

    //region polls
    @Synchronized
    fun savePolls(polls: Polls) {
        putJson(Polls::class.java, JsonAdapters.moshi.adapter<Polls>(Polls::class.java).toJson(polls))
    }

    val polls: Polls?
        get() = SettingsDataSource.loadInstance(Polls::class.java)
    //endregion

    //region stats
    @Synchronized
    fun saveStatsData(statsData: StatsData) {
        putJson(StatsData::class.java, JsonAdapters.moshi.adapter<StatsData>(StatsData::class.java).toJson(statsData))
    }

    val statsData: StatsData?
        get() = SettingsDataSource.loadInstance(StatsData::class.java)
    //endregion

    //region filter
    @Synchronized
    fun saveFilter(filter: Filter) {
        putJson(Filter::class.java, JsonAdapters.moshi.adapter<Filter>(Filter::class.java).toJson(filter))
    }

    val filter: Filter?
        get() = SettingsDataSource.loadInstance(Filter::class.java)
    //endregion

    //region game filters
    @Synchronized
    fun saveGameFilters(filters: List<GameFilter>) {
        // Moshi needs a parameterized type to keep the element class of a generic list.
        // MutableList::class.java is java.util.List, so this adapter handles List<GameFilter>.
        val type = Types.newParameterizedType(MutableList::class.java, GameFilter::class.java)
        val adapter = JsonAdapters.moshi.adapter<List<GameFilter>>(type)
        SettingsDataSource.saveJson("game_filters", adapter.toJson(filters))
    }

    val gameFilters: List<GameFilter>
        get() {
            val filters = SettingsDataSource.loadJson("game_filters")
            if (filters != null) {
                val type = Types.newParameterizedType(MutableList::class.java, GameFilter::class.java)
                val adapter = JsonAdapters.moshi.adapter<List<GameFilter>>(type)
                val list = adapter.fromJson(filters)
                // Returns an empty list, not null, when nothing is stored or the JSON decodes to
                // null. Malformed JSON throws from fromJson instead.
                return list ?: emptyList()
            }
            return emptyList()
        }
    //endregion

    //region draft filters
    @Synchronized
    fun saveDraftFilters(filters: List<Int>) {
        // Stored as comma-separated ints: [3, 7] becomes "3,7", and an empty list becomes an empty
        // string, which the getter turns back into an empty list.
        SettingsDataSource.saveJson("draft_filters", filters.joinToString(","))
    }

    val draftFilters: List<Int>
        get() {
            val filters = SettingsDataSource.loadJson("draft_filters") ?: return emptyList()
            return if (filters.isBlank()) {
                emptyList()
            } else filters.split(",").map { it.toInt() }
        }
    //endregion

    //region standings
    @Synchronized
    fun saveStandings(standings: List<Standings>) {
        val type = Types.newParameterizedType(MutableList::class.java, Standings::class.java)
        val adapter = JsonAdapters.moshi.adapter<List<Standings>>(type)
        SettingsDataSource.saveJson("standings", adapter.toJson(standings))
    }

    /**
     * Unlike gameFilters, this returns null when nothing was stored. Callers can thus tell
     * never-saved apart from a saved empty list, which decodes from "[]".
     */
    val standings: List<Standings>?
        get() {
            val standings = SettingsDataSource.loadJson("standings")
            if (standings != null) {
                val type = Types.newParameterizedType(MutableList::class.java, Standings::class.java)
                val adapter = JsonAdapters.moshi.adapter<List<Standings>>(type)
                val rs = adapter.fromJson(standings)
                return rs
            }
            return null
        }
    //endregion

    private fun putJson(clz:Class<*>, json:String) {
        SettingsDataSource.saveJsonForClass(clz, json)
    }

    /**
     * Deletes by raw key, such as "standings", "game_filters" or "draft_filters".
     */
    fun remove(key: String) {
        SettingsDataSource.deleteJson(key)
    }
}
