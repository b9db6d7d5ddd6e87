/*
 * Persists games in the game table and answers the app's schedule queries over it. Each saved game
 * keeps its full JSON plus copies of league, team ids, status, week and start time. The start is
 * stored as epoch milliseconds, used for ordering and ranges, and as UTC text, read back by
 * getWeeks and getGameDates. Every query that returns games hands its cursor to readGames, which
 * parses the json column and closes the cursor.
 */
package com.pelrorex.schedules.library.peristence

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.CollegeDivision
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.model.Week
import com.pelrorex.schedules.library.utils.JsonAdapters
import com.pelrorex.schedules.library.utils.Util

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

object GameDataSource : DatabaseAccessor() {

    val instance get() = this

    fun saveGame(game: Game) {
        saveGames(listOf(game))
    }

    fun getGamesByWeek(week: String): List<Game> {

        val db = databaseHelper.readableDatabase
        val cursor = db.rawQuery("SELECT json FROM game WHERE week = ? ORDER BY start_time_ts asc", arrayOf(week))
        return readGames(cursor)
    }

    fun getGameById(id: Int): Game? {

        return findGameById(id.toString())
    }

    fun getWeeks(): List<Week> {
        val db = databaseHelper.readableDatabase

        // Gives one row per week: its name and the smallest and largest start_time_str in that
        // group. Each is parsed in Util.getDateTimeZone() and cut to a local date, so a week spans
        // the dates of its first and last stored starts.
        val cursor = db.rawQuery("SELECT week, min(start_time_str), max(start_time_str) FROM game GROUP BY week ORDER BY start_time_ts asc", arrayOf())

        val weeks = arrayListOf<Week>()
        while (cursor.moveToNext()) {

            val week = cursor.getString(0)
            val start = DateTime(cursor.getString(1), Util.getDateTimeZone()).toLocalDate()
            val end = DateTime(cursor.getString(2), Util.getDateTimeZone()).toLocalDate()
            weeks.add(Week(week, start, end))
        }

        cursor.close()

        return weeks
    }

    fun saveGames(games: List<Game>) {

        // The whole list is written in one transaction. An exception rolls all of it back and is
        // only logged, yet the final log still reports games.size.
        val db = databaseHelper.writableDatabase
        db.beginTransaction()
        try {
            games.forEach {

                val contentValues = ContentValues().apply {
                    put("id", it.id)
                    put("league_id", it.leagueId)
                    put("home_id", it.homeId)
                    put("away_id", it.awayId)
                    put("status", it.status.name)
                    put("week", it.week)
                    put("start_time_ts", it.start.millis)
                    put("start_time_str", it.start.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss'Z"))
                    put("json", JsonAdapters.gameAdapter.toJson(it))
                }
                // Upsert in two steps: with CONFLICT_IGNORE, an insert that hits an existing row
                // returns -1, and the same values are then written to that row by an update on id.
                // The existing row is updated in place instead of being deleted and reinserted.
                val id = db.insertWithOnConflict("game", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE)
                if (id == -1L) {
                    db.update("game", contentValues, "id=?", arrayOf(it.id.toString()))
                }
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("GameDataSource", "updateGames", e)
        } finally {
            db.endTransaction()
        }
        Log.i("GameDataSource", "updateGames done ${games.size}")
    }


    /**
     * Returns each distinct calendar date that has a game, in start order. Empty start strings are
     * skipped, and each string is read in Util.getDateTimeZone(), so the date is the one in that
     * zone.
     */
    fun getGameDates(): List<LocalDate> {
        val db = databaseHelper.readableDatabase
        val cursor = db.rawQuery("SELECT start_time_str FROM game ORDER BY start_time_ts asc", arrayOf())

        val dates = arrayListOf<LocalDate>()
        while (cursor.moveToNext()) {
            val time = cursor.getString(cursor.getColumnIndex("start_time_str"))
            if (!TextUtils.isEmpty(time)) {

                val dateTime = DateTime(time, Util.getDateTimeZone())
                val date = LocalDate(dateTime)
                if (!dates.contains(date)) {
                    dates.add(date)
                }
            }
        }
        cursor.close()

        return dates
    }

    /**
     * returns the number of rows affected / games deleted
     */
    fun deleteGamesOfOtherLeagues(leagueId: Int): Int {
        val db = databaseHelper.writableDatabase
        // Keeps only games of leagueId; if that league has no games, the table ends up empty.
        val rowsAffected = db.delete("game", "league_id!=?", arrayOf("$leagueId"))
        return rowsAffected
    }

    fun deleteAllGames() {

        val db = databaseHelper.writableDatabase
        db.delete("game", null, null)
    }


    /**
     * Rows whose JSON fails to parse are logged and left out. close defaults to true, and every
     * caller in this object uses the default.
     */
    private fun readGames(cursor: Cursor, close: Boolean = true): List<Game> {
        val games = arrayListOf<Game>()
        while (cursor.moveToNext()) {

            val json = cursor.getString(cursor.getColumnIndex("json"))

            val game = JsonAdapters.gameAdapter.fromJson(json)

            if (game != null) {
                games.add(game)
            } else {
                Log.e("GameDataSource", "deserialization failed\n" + json)
            }
        }
        if (close) {
            cursor.close()
        }

        return games
    }

    fun findGameById(gameId: String): Game? {

        val db = databaseHelper.readableDatabase
        val cursor = db.rawQuery("SELECT json FROM game WHERE id = ?", arrayOf(gameId))
        return readGames(cursor).firstOrNull()
    }

    fun getGamesBetween(start: LocalDate, end: LocalDate): List<Game> {

        val db = databaseHelper.readableDatabase
        // Both bounds are midnight at the start of the given day in the default time zone, and
        // both are inclusive. So start = day 1 and end = day 3 covers day 1 00:00 through day 3
        // 00:00, and games later on day 3 fall outside.
        val cursor = db.rawQuery("SELECT json FROM game WHERE start_time_ts >= ? AND start_time_ts  <= ? ORDER BY start_time_ts asc", arrayOf(start.toDateTimeAtStartOfDay().millis.toString(), end.toDateTimeAtStartOfDay().millis.toString()))

        return readGames(cursor)
    }

    fun getGamesForTeam(team: Team): List<Game> {

        val db = databaseHelper.readableDatabase
        // The same id is bound twice, once per side, so both home and away games of the team
        // match.
        val cursor = db.rawQuery("SELECT json FROM game WHERE home_id = ? OR away_id = ? ORDER BY start_time_ts asc", arrayOf(team.id.toString(), team.id.toString()))

        return readGames(cursor)
    }

    fun getGamesForTeamInRange(team: Team, start: LocalDate, days: Int): List<Game> {

        // end is days after start, and, as in getGamesBetween, the upper bound is that day's
        // midnight. Start on day 1 with days = 7 returns games from day 1 00:00 through day 8
        // 00:00.
        val end = start.plusDays(days)
        val db = databaseHelper.readableDatabase
        val cursor = db.rawQuery("SELECT json FROM game WHERE start_time_ts >= ? AND start_time_ts <= ? AND (home_id = ? OR away_id = ?) ORDER BY start_time_ts asc", arrayOf(start.toDateTimeAtStartOfDay().millis.toString(), end.toDateTimeAtStartOfDay().millis.toString(), team.id.toString(), team.id.toString()))

        return readGames(cursor)
    }

    fun deleteGame(id: Int): Int {

        val db = databaseHelper.writableDatabase
        val rowsAffected = db.delete("game", "id=?", arrayOf(id.toString()))
        return rowsAffected
    }

    fun getFilteredGames(filters: List<GameFilter>, week: String? = null, date: LocalDate? = null): List<Game> {

        // Filter values of each kind are joined into comma lists that go straight into IN clauses;
        // for example, team filters 5 and 7 give "5,7".
        val teamIds = filters.filter { it.isTeam }.map { it.value }.joinToString(separator = ",")
        val teamFavoritesEnabled = filters.firstOrNull { it.isFavorites }

        val teamFavoritesSelected = teamFavoritesEnabled != null && TeamFavorites.teamIds.isNotEmpty()

        val conferenceIds = filters.filter { it.isConference }.map { it.value }.joinToString(separator = ",")
        val divisionIds = filters.filter { it.isDivision }.map { it.value }.joinToString(separator = ",")
        // A college-division filter's value is used as an index into CollegeDivision.values(), and
        // that entry's key is compared with conference.college_division.
        val collegeDivisions = filters.filter { it.isCollegeDivision }.map { CollegeDivision.values()[it.value].key }
        // Empty when no rankings filter is present or the poll id string is null; an empty string
        // adds no condition.
        val rankings = filters.firstOrNull { it.isRankings }?.run {
            Sports.polls.getAllPollIdsToString() ?: ""
        } ?: ""

        // A game joins to both its home and its away team row, so DISTINCT folds the up to two
        // matching rows back into one game.
        var query = "SELECT DISTINCT game.* FROM game JOIN team ON game.home_id = team.id OR game.away_id = team.id"
        // The conference join is added only for college-division filters, which are the only
        // conditions that read conference columns.
        if (collegeDivisions.isNotEmpty()) {
            query += " JOIN conference ON team.conference_id = conference.id"
        }

        val ors = mutableListOf<String>()
        if (teamIds.isNotEmpty()) {
            ors.add("team.id IN ($teamIds)")
        }
        if (teamFavoritesSelected) {
            ors.add("team.id IN (${TeamFavorites.teamIds.joinToString(",")})")
        }
        if (conferenceIds.isNotEmpty()) {
            ors.add("team.conference_id IN ($conferenceIds)")
        }
        if (divisionIds.isNotEmpty()) {
            ors.add("team.division_id IN ($divisionIds)")
        }
        if (rankings.isNotEmpty()) {
            ors.add("team.id IN ($rankings)")
        }
        if (collegeDivisions.isNotEmpty()) {
            collegeDivisions.forEach {
                ors.add("conference.college_division = '$it'")
            }
        }

        // Date and week each add their condition to the WHERE clause; with neither, it keeps
        // every game.
        query += " WHERE 1"
        // Bind arguments follow placeholder order: the two date bounds if present, then the week.
        // The date branch assigns args while it is still empty, and the week is appended after it.
        var args: Array<String?> = arrayOf()
        if (date != null) {
            val start = date.toDateTimeAtStartOfDay()
            if (start != null) {
                // The day is half-open, from local midnight up to but not including the next
                // midnight.
                query += " AND start_time_ts >= ? AND start_time_ts < ?"
                val end = start.plusDays(1)
                args = arrayOf(start.millis.toString(), end.millis.toString())
            }
        }
        week?.let {
            query += " AND week = ?"
            args += it
        }

        // The OR group is parenthesised so it joins the date and week conditions by AND. Example:
        // team filters 5 and 7 plus conference 3, with week "W1", give ... WHERE 1 AND week = ?
        // AND (team.id IN (5,7) OR team.conference_id IN (3)) ORDER BY start_time_ts ASC, with
        // args ["W1"].
        if (ors.isNotEmpty()) {
            query += " AND ("
            query += ors.joinToString(" OR ")
            query += ")"
        }

        query += " ORDER BY start_time_ts ASC"

        val db = databaseHelper.readableDatabase
        val cursor = db.rawQuery(query, args)
        return readGames(cursor)
    }
}
