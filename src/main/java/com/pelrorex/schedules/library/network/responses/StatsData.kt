package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.helpers.parseFloatScrubbed
import com.pelrorex.schedules.library.model.stats.StatRow
import com.pelrorex.schedules.library.model.stats.TopStat
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
/**
 * Parse response when you request league stats
 */
data class StatsData(
    @Json(name = "dt")
    val serverDate: String? = null,
    @Json(name = "t")
    val teamStats: List<StatRow>? = null,
    @Json(name = "p")
    val playerStats: List<StatRow>? = null
) {
    /**
     * These are declared outside the constructor, so equals, hashCode, copy and toString ignore
     * them. They stay null or empty until postProcess runs or the adapter sets them.
     */
    var playerTopStats: Map<String, List<TopStat>>? = null
    var teamTopStats: Map<String, List<TopStat>>? = null
    var teamCategories: List<String> = emptyList()
    var playerCategories: List<String> = emptyList()

    fun playerStatsForCategory(category: String, sortIndex: Int) = statsForCategory(category, playerStats, sortIndex)

    fun playerStatsForTeam(teamId: Int) = playerStats?.filter { it.player?.teamId == teamId || it.isHeader }

    /**
     * Groups the rows under their header rows and returns, per category, the leading rows
     * of every leader stat column. The category names are added to [categories].
     */
    private fun parseTopStats(statRows: List<StatRow>, categories: MutableList<String>): Map<String, List<TopStat>> {
        // mutableMapOf keeps insertion order, so the result map and the categories list follow the
        // order in which the headers appear.
        val headerToRows = mutableMapOf<StatRow, MutableList<StatRow>>()

        var currentHeader: StatRow? = null

        // loop over all the rows and create a map with each header row as key
        statRows.forEach { stat ->
            if (stat.isHeader) {
                currentHeader = stat
                // Store list of categories, useful for making header
                if (stat.category != null) {
                    categories.add(stat.category)
                } else {
                    // A header without a category still gets an entry, "", so the list holds one
                    // entry per header row.
                    categories.add("")
                }

                headerToRows[stat] = mutableListOf()
            } else {
                // Rows before the first header have no group and are dropped.
                currentHeader?.let { value ->
                    headerToRows[value]?.add(stat)
                }
            }
        }

        val returnMap = mutableMapOf<String, List<TopStat>>()
        headerToRows.filter { it.key.headers != null }.forEach { (key, rows) ->
            val topStats = mutableListOf<TopStat>()
            key.headers?.let { headers ->
                val expectedRowsToParse = minOf(5, rows.size)
                for (index in headers.indices) {
                    // If headers are set to be leader stats, create a sort list
                    if (headers[index].isLeaderStat) {
                        if (headers[index].isDescending) {
                            // Each row's values must have an entry for every header index,
                            // otherwise get throws. A null values list or a null parse result
                            // sorts as 0f.
                            rows.sortedByDescending { it.values?.get(index)?.parseFloatScrubbed() ?: 0f }.subList(0, expectedRowsToParse)
                        } else {
                            rows.sortedBy { it.values?.get(index)?.parseFloatScrubbed() ?: 0f }.subList(0, expectedRowsToParse)
                        }.let { sortedTopRows ->
                            // Use index to store which column to sort
                            topStats.add(TopStat(key, index, 0))
                            // Ranks start at 1 because rank 0 marks the header entry added just
                            // above.
                            sortedTopRows.forEachIndexed { pos, row ->
                                topStats.add(TopStat(row, index, pos + 1))
                            }
                        }
                    }
                }
            }
            // Got the top stats for the category (key)
            val categoryKey = key.category ?: ""
            // Headers sharing a category, or both lacking one, overwrite each other here, while
            // categories still lists each of them.
            returnMap[categoryKey] = topStats.toList()
        }

        return returnMap
    }


    /**
     * Extract only the stats that we need based on category match (header row.category == category)
     * We will loop over all the rows until we hit the next header, then we should have all the rows we need
     * Finally, sort the rows by column specified
     */
    private fun statsForCategory(category: String, stats: List<StatRow>?, sortIndex: Int): List<StatRow>? {
        if (stats == null) return null
        val newStats = mutableListOf<StatRow>()
        var startHeader: StatRow? = null
        for (row in stats) {
            // Only rows after the matched header are collected. The header itself is put back at
            // the front after sorting.
            if (startHeader != null) {
                // On new header row, we're done!
                if (row.isHeader) break
                newStats.add(row)
            }

            // Only check if we haven't found our header yet (startHeader)
            if (newStats.isEmpty() && row.category == category) startHeader = row
        }

        // Should have something!
        startHeader ?: return null

        // Sort the list
        val header = startHeader?.headers?.get(sortIndex)
        // A header row without headers sorts descending. A sortIndex past the end of the header
        // list throws.
        if (header != null && !header.isDescending) {
            if (newStats.size > 1) newStats.sortBy { it.values?.get(sortIndex)?.parseFloatScrubbed() ?: 0f }
        } else {
            // Sort descending by the selected column unless the header asks for ascending order
            if (newStats.size > 1) newStats.sortByDescending { it.values?.get(sortIndex)?.parseFloatScrubbed() ?: 0f }
        }

        // The header is inserted only after sorting, so it always stays first.
        startHeader?.let { newStats.add(0, it) }

        // The limit counts the header row: with 6, the header plus five rows are returned, as a
        // view of newStats.
        val max = startHeader?.leaderResultsToShow
        if (max != null && newStats.size > max) return newStats.subList(0, max)

        return newStats
    }

    fun teamStatsForCategory(category: String, sortIndex: Int) = statsForCategory(category, teamStats, sortIndex)

    fun teamStatsForTeam(teamId: Int) = teamStats?.filter { it.teamId == teamId || it.isHeader }

    /**
     * This must run after parsing to fill the derived fields. A null stats list leaves its fields
     * unchanged. It returns this for chaining.
     */
    fun postProcess(): StatsData {
        teamStats?.let {
            val categories = mutableListOf<String>()
            teamTopStats = parseTopStats(it, categories)
            teamCategories = categories
        }

        playerStats?.let {
            val categories = mutableListOf<String>()
            playerTopStats = parseTopStats(it, categories)
            playerCategories = categories
        }

        return this
    }
}
