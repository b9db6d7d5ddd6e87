/*
 * Converts a legacy single Filter, stored under the "Filter" key, into the GameFilter list form,
 * and is called from initialize after alarms and first-load favorites are set up. The legacy entry
 * is removed before any conversion, so each stored value is migrated at most once, even when its
 * type is None or unmatched.
 */
package com.pelrorex.schedules.library.global

import android.util.Log
import com.pelrorex.schedules.library.model.Filter
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.utils.LocalStore

fun Initialization.migrateFilters() {
    val filter = LocalStore.instance.filter

    if (filter != null) {
        Log.e("InitializationTask", "migrate!")

        LocalStore.instance.remove("Filter")

        // None saves no GameFilter, and the old entry is already gone by this point.
        if (filter.filterType == Filter.Type.None) return

        when (filter.filterType) {
            Filter.Type.Conference -> {
                GameFilter.save(listOf(GameFilter(GameFilterType.conference, filter.filterValue)))
            }
            Filter.Type.Division -> {
                GameFilter.save(listOf(GameFilter(GameFilterType.division, filter.filterValue)))
            }
            Filter.Type.Team -> {
                GameFilter.save(listOf(GameFilter(GameFilterType.team, filter.filterValue)))
            }
            Filter.Type.Rankings -> {
                // Rankings carries no value of its own, so 0 is stored in place of filterValue.
                GameFilter.save(listOf(GameFilter(GameFilterType.rankings, 0)))
            }
            Filter.Type.FavoriteTeams -> {
                // Each favorite team id becomes its own team filter, and with no favorites nothing
                // is saved.
                val filters = TeamFavorites.getTeamIds().map {
                    GameFilter(GameFilterType.team, it)
                }

                if (filters.isNotEmpty()) GameFilter.save(filters)
            }
            else -> {
            }
        }
    }
}
