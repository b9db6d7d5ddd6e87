/*
 * Persists Team objects in the team table. Each row keeps the full team as JSON, plus separate id,
 * conference, division, name, short name and temporary columns used for filtering and lookups. A
 * batch of writes runs in a single transaction. Every JSON read goes through parseTeams, which
 * skips rows that fail to deserialize and closes the cursor. getTeamIdsExcludingWeek also joins
 * against the game table's home_id, away_id and week columns.
 */
package com.pelrorex.schedules.library.peristence

import android.content.ContentValues
import android.database.Cursor
import android.util.Log
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.utils.JsonAdapters
import java.util.Locale

object TeamDataSource : DatabaseAccessor() {

    val instance get() = this

    /**
     * Each team replaces any existing row that conflicts on a key. If a write fails part-way,
     * every team in the batch is rolled back, and the exception is logged but not rethrown.
     */
    fun insertOrReplaceTeams(teams: List<Team>) {
        val db = databaseHelper.writableDatabase
        db.beginTransaction()
        try {
            for (team in teams) {
                val values = ContentValues()
                values.put("id", team.id)
                values.put("conference_id", team.conferenceId)
                values.put("division_id", team.divisionId)
                values.put("name", team.name)
                values.put("short_name", team.shortName)
                values.put("temporary", team.temporary)
                values.put("json", JsonAdapters.teamAdapter.toJson(team))
                db.replaceOrThrow("team", null, values)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("TeamDataSource", "insertOrReplaceTeams", e)
        } finally {
            db.endTransaction()
        }
        Log.i("TeamDataSource", "insertOrReplaceTeams")
    }

    // IDs of non-temporary teams that have no game in the given week
    fun getTeamIdsExcludingWeek(week: String): List<Int> {
        val db = databaseHelper.writableDatabase
        val c = db.rawQuery("SELECT id from team" +
                " where temporary != 1 " +
                "AND id not in " +
                "(SELECT distinct t.id FROM team as t inner join game as g on " +
                " g.home_id = t.id or g.away_id = t.id" +
                " where g.week = ?)", arrayOf(week))
        val ids = mutableListOf<Int>()
        while (c.moveToNext()) {
            ids.add(c.getInt(c.getColumnIndex("id")))
        }
        c.close()
        return ids
    }

    fun clearTeams() {
        val db = databaseHelper.writableDatabase
        db.delete("team", null, null)
    }

    private fun Cursor.parseTeams(closeCursor: Boolean = true): List<Team> {
        val teams = mutableListOf<Team>()
        while (this.moveToNext()) {
            val teamJson = this.getString(this.getColumnIndex("json"))
            val t = JsonAdapters.teamAdapter.fromJson(teamJson)
            if (t != null) {
                teams.add(t)
            } else {
                Log.e("TeamDataSource", "deserialization failed\n" + teamJson)
            }
        }
        if (closeCursor) {
            this.close()
        }
        return teams
    }

    fun getTeamById(teamId: Int): Team? {
        val db = databaseHelper.writableDatabase
        return db.rawQuery("SELECT " + "json" + " FROM " + "team" + " WHERE " +
                "id" + "=?", arrayOf("" + teamId.toString()))
                .parseTeams().firstOrNull()
    }

    fun getTeamByShortName(shortName: String): Team? {
        val db = databaseHelper.writableDatabase
        // The argument is upper-cased with Locale.ROOT, so "bos" searches for "BOS". Rows whose
        // short_name is stored in another case will not match.
        return db.rawQuery("SELECT " + "json" + " FROM " + "team" + " WHERE " +
                "short_name" + "=?", arrayOf("" + shortName.uppercase(Locale.ROOT)))
                .parseTeams().firstOrNull()
    }

    fun getTeams(includeTemporary: Boolean): List<Team> {
        val db = databaseHelper.writableDatabase

        var query = "SELECT " + "json" + " FROM " + "team"
        // Temporary teams are dropped unless includeTemporary is true. Either way, the results are
        // sorted by name in ascending order.
        if (!includeTemporary) {
            query += " WHERE " + "temporary" + " != 1"
        }
        query += " ORDER BY " + "name" + " ASC"

        return db.rawQuery(query, arrayOf()).parseTeams()

    }
}
