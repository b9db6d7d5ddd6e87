package com.pelrorex.schedules.library.jobs

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Standings
import com.pelrorex.schedules.library.network.responses.StandingsResponse
import com.pelrorex.schedules.library.network.responses.StatsData
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.utils.JsonAdapters
import com.pelrorex.schedules.library.utils.LocalStore
import com.squareup.moshi.JsonDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules the stat leaders and standings screens rest on: the top-five lists worked out from
 * /req/stats, the detail table of one category, and standings and polls parsed, stored and read back.
 */
@RunWith(RobolectricTestRunner::class)
class StatsStandingsRulesTest {

    /**
     * postProcess works out the categories and top lists; the parsed data alone does not have
     * them.
     */
    private fun stats(json: String) = JsonAdapters.moshi.adapter(StatsData::class.java).fromJson(json)!!.postProcess()

    /** Each top-stat entry as "column:rank:team" ("-" for the category's header entry). */
    private fun StatsData.top(category: String, players: Boolean = false) =
        (if (players) playerTopStats else teamTopStats)!![category]!!
            .map { "${it.statIndex}:${it.rank}:${if (it.row.isHeader) "-" else it.row.teamId ?: it.row.player!!.name}" }

    @Test
    fun eachLeaderColumnKeepsItsTopFiveInItsOwnOrder() {
        // Points high first: 4 (30.1), 1 (27.0), 7 (24.5), 5 (20.5), 2 (19.0), dropping 3 and 6.
        // Points allowed low first: 5 (15), 2 (17), 7 (18), 1 (20), 3 (23). In this data "o" 1
        // sorts high first, "o" 0 low first, and "ls" 0 gives no list.
        val data = stats("""{"t":[
            {"t":8,"v":["99.0","999","1"]},
            {"c":"Offense","h":[{"s":"PTS","o":1,"ls":1},{"s":"PASS","o":1,"ls":0},{"s":"PA","o":0,"ls":1}]},
            {"t":1,"v":["27.0","241","20"]},{"t":2,"v":["19.0","205","17"]},{"t":3,"v":["16.5","190","23"]},
            {"t":4,"v":["30.1","211","25"]},{"t":5,"v":["20.5","214","15"]},{"t":6,"v":["8.0","207","30"]},
            {"t":7,"v":["24.5","231","18"]},
            {"c":"Turnovers","h":[{"s":"TO","o":1,"ls":1}]},
            {"t":1,"v":["3"]},{"t":2,"v":["1,204"]},{"t":3,"v":["--"]}
        ]}""")

        assertEquals(listOf("Offense", "Turnovers"), data.teamCategories)
        // Highest points first, fewest points allowed first; the non-leader column has no list and
        // the row before the first header belongs to no category.
        assertEquals(
            listOf("0:0:-", "0:1:4", "0:2:1", "0:3:7", "0:4:5", "0:5:2",
                "2:0:-", "2:1:5", "2:2:2", "2:3:7", "2:4:1", "2:5:3"),
            data.top("Offense")
        )
        // Fewer than five rows keep them all; "1,204" reads as a number and "--" as nothing.
        assertEquals(listOf("0:0:-", "0:1:2", "0:2:1", "0:3:3"), data.top("Turnovers"))
        // The data has no "p" part, so there are no player lists at all.
        assertNull(data.playerTopStats)
    }

    @Test
    fun playerLeadersAndTheDetailTableOfACategory() {
        // Yards high first: 1,010, 910, 802, 700, 655, so the list runs E, B, D, A, C.
        val data = stats("""{"p":[
            {"c":"Passing","h":[{"s":"YDS","o":1,"ls":1},{"s":"INT","o":0,"ls":0}],"s":4},
            {"p":{"n":"A. One","t":1},"v":["700","4"]},{"p":{"n":"B. Two","t":2},"v":["910","2"]},
            {"p":{"n":"C. Three","t":3},"v":["655","9"]},{"p":{"n":"D. Four","t":4},"v":["802","1"]},
            {"p":{"n":"E. Five","t":5},"v":["1,010","7"]},
            {"c":"Rushing","h":[{"s":"YDS","o":1,"ls":1}]},
            {"p":{"n":"F. Six","t":6},"v":["400"]}
        ]}""")

        assertEquals(listOf("Passing", "Rushing"), data.playerCategories)
        assertEquals(listOf("0:0:-", "0:1:E. Five", "0:2:B. Two", "0:3:D. Four", "0:4:A. One", "0:5:C. Three"),
            data.top("Passing", players = true))

        // The detail table of a category: its header, then its rows by the chosen column (INT is
        // ascending), cut to the header's "s" rows, the header counted.
        val detail = data.playerStatsForCategory("Passing", 1)!!
        // By INT: 1, 2, 4, 7, 9; with "s" 4 and the header counted, three players remain.
        assertEquals(listOf(null, "D. Four", "B. Two", "A. One"), detail.map { it.player?.name })
        // Without "s" the category keeps every row.
        assertEquals(listOf(null, "F. Six"), data.playerStatsForCategory("Rushing", 0)!!.map { it.player?.name })
        // A category the data does not have gives no table.
        assertNull(data.playerStatsForCategory("Kicking", 0))
    }

    @Test
    fun standingsAndPollsFromTheApiAreStoredAndReadBack() {
        // "rt":"h" marks the header row; a row with "r" has a rank, one without has none.
        val response = JsonAdapters.moshi.adapter(StandingsResponse::class.java).fromJson("""{"dt":"2026-12-12 10:00:00",
            "st":[{"t":"Division","hr":false,"r":[
                {"c":1,"d":11,"rt":"h","v":["North East","W","L"]},
                {"t":1,"c":1,"d":11,"v":["2","0"]},{"t":2,"c":1,"d":11,"v":["1","1"]}]},
              {"t":"Conference","hr":true,"r":[{"t":1,"c":1,"r":1,"v":["2","0"]},{"t":3,"c":0,"v":["0","2"]}]}],
            "pl":{"ap":[{"t":1,"r":1},{"t":2,"r":4}],"cfp":[{"t":2,"r":1}]}}""")!!

        // These write to LocalStore, which the assertions below read back.
        Sports.setStandings(response.standings!!)
        Sports.setPolls(response.polls!!)

        val stored: List<Standings> = LocalStore.standings!!
        assertEquals(listOf("Division", "Conference"), stored.map { it.title })
        assertEquals(listOf(true, false, false), stored[0].rows!!.map { it.isHeaderRow })
        assertEquals(listOf(1, null), stored[1].rows!!.map { it.rank })
        // Only positive conference ids count.
        assertEquals(listOf(1), stored[1].getAllConferenceIds())
        // With a CFP poll out, its rank wins over the AP one; a team in neither has none.
        val polls = LocalStore.polls!!
        // Team 2 is 4th in AP and 1st in CFP; 1 is the CFP rank.
        assertEquals(1, polls.rankFor(Team(id = 2)))
        // Team 1 is ranked only in AP, and with a CFP poll out that gives no rank.
        assertNull(polls.rankFor(Team(id = 1)))
        assertEquals("1,2", polls.getAllPollIdsToString())
    }

    @Test(expected = JsonDataException::class)
    fun aStandingsGroupWithoutItsTitleIsRejected() {
        // The group has no "t", so parsing throws instead of returning a group without a title.
        JsonAdapters.moshi.adapter(StandingsResponse::class.java).fromJson("""{"st":[{"r":[]}]}""")
    }
}
