/*
 * Stores League objects as JSON text in the league table, keyed by id, and reads them back. Each
 * batch of writes runs in one transaction. Every read passes its cursor through parseLeagues,
 * which deserializes the json column, skips rows that fail to parse and closes the cursor. The
 * object is a singleton, and instance returns it.
 */
package com.pelrorex.schedules.library.peristence

import android.content.ContentValues
import android.database.Cursor
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.model.League
import com.pelrorex.schedules.library.utils.JsonAdapters

object LeagueDataSource : DatabaseAccessor() {

    val instance get() = this

    /**
     * All leagues are written in one transaction. If any replaceOrThrow throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the whole batch. The error
     * is logged and reported but not rethrown.
     */
    fun insertOrReplaceLeagues(leagues: List<League>) {
        val db = databaseHelper.writableDatabase
        db.beginTransaction()
        try {
            for (league in leagues) {
                val values = ContentValues()
                values.put("id", league.id)
                values.put("json", JsonAdapters.leagueAdapter.toJson(league))
                db.replaceOrThrow("league", null, values)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("LeagueDataSource", "insertOrReplaceLeagues", e)
            Crashlytics.logException(e)
        } finally {
            db.endTransaction()
        }
        Log.i("LeagueDataSource", "insertOrReplaceLeagues")
    }

    fun hasLeagues(): Boolean {
        val db = databaseHelper.readableDatabase
        val statement = db.compileStatement(
                "SELECT count(id) FROM league")
        // use closes the compiled statement once the count has been read.
        return statement.use { it.simpleQueryForLong() > 0 }
    }

    fun clearLeagues() {
        val db = databaseHelper.writableDatabase
        db.delete("league", null, null)
    }

    /**
     * Returns the first league the cursor yields that parses. It returns null when the table is
     * empty or no row deserializes.
     */
    fun getLeague(): League? {
        val db = databaseHelper.readableDatabase
        return db.rawQuery("SELECT * FROM league", arrayOf()).parseLeagues().firstOrNull()
    }

    private fun Cursor.parseLeagues(closeCursor: Boolean = true): List<League> {
        val leagues = mutableListOf<League>()
        while (this.moveToNext()) {
            val leagueJson = this.getString(this.getColumnIndex(
                    "json"))
            val l = JsonAdapters.leagueAdapter.fromJson(leagueJson)
            if (l != null) {
                leagues.add(l)
            } else {
                Log.e("LeagueDataSource", "deserialization failed\n" + leagueJson)
            }
        }
        if (closeCursor) {
            this.close()
        }
        return leagues
    }
}
