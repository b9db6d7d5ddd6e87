/*
 * Persists per-game alarm settings in the alarm table, one row per compound id, storing a null
 * game start as -1 and each boolean flag as 1 or 0. Writes go through insertOrReplaceAlarms, which
 * replaces any row with the same compound id. Reads go through readAlarms, which turns rows back
 * into Alarm objects and drops rows whose id Alarm.alarmableFromId cannot resolve.
 * SQLDatabaseHelper creates the table.
 */
package com.pelrorex.schedules.library.peristence

import android.content.ContentValues
import android.database.Cursor
import android.util.Log
import com.pelrorex.schedules.library.model.Alarm

object AlarmDataSource : DatabaseAccessor() {

    private val TABLE_NAME = "alarm"
    private val PRIMARY_COLUMN = "compound_id"

    private fun insertOrReplaceAlarms(alarms: List<Alarm>) {
        val database = databaseHelper.writableDatabase
        // All rows are written in one transaction. If any replace throws, the exception is only
        // logged and the transaction is never marked successful. endTransaction then rolls back
        // every row of the batch, and the caller is not told.
        database.beginTransaction()

        try {
            for (alarm in alarms) {
                val cv = ContentValues()
                // compound_id is unique in the table, so replaceOrThrow deletes the old row for
                // this id and inserts the new one.
                cv.put(PRIMARY_COLUMN, alarm.alarmable.alarmId)
                // -1 means no game start alarm; readAlarms maps it back to null.
                cv.put("game_start", if (alarm.gameStart != null) alarm.gameStart else -1)
                cv.put("score", if (alarm.score) 1 else 0)
                cv.put("game_end", if (alarm.gameEnd) 1 else 0)
                cv.put("period_end", if (alarm.periodEnd) 1 else 0)
                cv.put("close_game", if (alarm.closeGame) 1 else 0)
                cv.put("overtime", if (alarm.overtime) 1 else 0)
                cv.put("lead_change", if (alarm.leadChange) 1 else 0)
                cv.put("red_zone", if (alarm.redZone) 1 else 0)
                database.replaceOrThrow(TABLE_NAME, null, cv)
            }

            database.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("AlarmDataSource", "insertOrReplaceAlarms", e)
        } finally {
            database.endTransaction()
        }

    }

    /**
     * Returns the raw ids, including any that readAlarms would drop because they do not resolve.
     */
    fun getCompoundIds(): List<String> {
        val cursor = databaseHelper.readableDatabase.rawQuery(
            "SELECT $PRIMARY_COLUMN FROM $TABLE_NAME", emptyArray<String>()
        )
        val result = ArrayList<String>()
        while (cursor.moveToNext()) {
            result.add(cursor.getString(cursor.getColumnIndex(PRIMARY_COLUMN)))
        }
        cursor.close()
        return result
    }

    fun getAllAlarms(): List<Alarm> {
        val cursor = databaseHelper.readableDatabase.rawQuery("SELECT * FROM $TABLE_NAME",
            emptyArray<String>()
        )
        return readAlarms(cursor, true)
    }

    fun deleteAll() {
        databaseHelper.writableDatabase.delete(TABLE_NAME, "$PRIMARY_COLUMN!=?", arrayOf(""))
    }

    fun deleteAlarm(compoundId: String) {
        databaseHelper.writableDatabase.delete(TABLE_NAME, "$PRIMARY_COLUMN=?", arrayOf(compoundId))
    }

    private fun readAlarms(cursor: Cursor, close: Boolean): List<Alarm> {
        val result = ArrayList<Alarm>()
        while (cursor.moveToNext()) {
            val compoundId = cursor.getString(cursor.getColumnIndex(PRIMARY_COLUMN))
            // Rows whose id does not resolve are skipped, so the result can be shorter than the
            // row count.
            val alarmable = Alarm.alarmableFromId(compoundId)
            if (alarmable != null) {
                val gameStart = cursor.getInt(cursor.getColumnIndex("game_start"))
                val alarm = Alarm(alarmable)
                alarm.gameStart = if (gameStart == -1) null else gameStart
                alarm.score = cursor.getInt(cursor.getColumnIndex("score")) == 1
                alarm.gameEnd = cursor.getInt(cursor.getColumnIndex("game_end")) == 1
                alarm.periodEnd = cursor.getInt(cursor.getColumnIndex("period_end")) == 1
                alarm.closeGame = cursor.getInt(cursor.getColumnIndex("close_game")) == 1
                alarm.overtime = cursor.getInt(cursor.getColumnIndex("overtime")) == 1
                alarm.leadChange = cursor.getInt(cursor.getColumnIndex("lead_change")) == 1
                alarm.redZone = cursor.getInt(cursor.getColumnIndex("red_zone")) == 1
                result.add(alarm)
            }
        }
        // With close set to false the cursor stays open for the caller to close.
        if (close) cursor.close()
        return result
    }

    fun getAlarm(compoundId: String): Alarm? {
        val cursor = databaseHelper.readableDatabase.rawQuery("SELECT * FROM $TABLE_NAME WHERE $PRIMARY_COLUMN=?", arrayOf(compoundId))
        val alarms = readAlarms(cursor, true)
        // compound_id is unique, so a lookup yields at most one alarm. A missing row or an
        // unresolvable id gives null.
        return if (alarms.isEmpty()) null else alarms[0]
    }

    fun insertAlarm(alarm: Alarm) {
        insertOrReplaceAlarms(listOf(alarm))
    }

}
