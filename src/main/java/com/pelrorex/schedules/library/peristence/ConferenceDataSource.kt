/*
 * Stores conferences in the conference table as JSON, next to their id and college_division
 * columns, and reads them back. saveConferences serializes each conference with the shared adapter
 * and writes the whole list in one transaction. getAll and getConferenceById query only the json
 * column and pass the cursor to readConferences, which parses each row and closes the cursor.
 */
package com.pelrorex.schedules.library.peristence

import android.content.ContentValues
import android.database.Cursor
import android.util.Log

import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.model.Conference
import com.pelrorex.schedules.library.utils.JsonAdapters

object ConferenceDataSource : DatabaseAccessor() {

    val instance get() = this

    fun saveConferences(conferences: List<Conference>) {

        val db = databaseHelper.writableDatabase
        // Any exception from serialization or replaceOrThrow skips setTransactionSuccessful, so
        // endTransaction rolls back every conference in the call. The error is only logged and
        // reported, and the info log below still runs.
        db.beginTransaction()
        try {
            conferences.forEach {
                val cv = ContentValues()
                cv.put("id", it.id)
                cv.put("college_division", it.collegeDivision)
                cv.put("json", JsonAdapters.conferenceAdapter.toJson(it))
                db.replaceOrThrow("conference", null, cv)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("ConferenceDataSource", "insertOrReplaceConferences", e)
            Crashlytics.logException(e)
        } finally {
            db.endTransaction()
        }
        Log.i("ConferenceDataSource", "insertOrReplaceConferences")
    }

    fun deleteAll() {
        databaseHelper.writableDatabase.delete("conference", null, null)
    }

    fun getAll(): List<Conference> {

        val db = databaseHelper.readableDatabase

        val cursor = db.rawQuery("SELECT json FROM conference", arrayOf())

        return readConferences(cursor)
    }


    /**
     * A row whose JSON parses to null is logged and skipped, so the list can be shorter than the
     * row count. close defaults to true, and every caller here relies on that default.
     */
    private fun readConferences(cursor: Cursor, close: Boolean = true): List<Conference> {
        val conferences = arrayListOf<Conference>()
        while (cursor.moveToNext()) {
            val json = cursor.getString(cursor.getColumnIndex("json"))
            val conference = JsonAdapters.conferenceAdapter.fromJson(json)
            if (conference != null) {
                conferences.add(conference)
            } else {
                Log.e("ConferenceDataSource", "deserialization failed\n$json")
            }
        }
        if (close) {
            cursor.close()
        }
        return conferences
    }

    fun getConferenceById(id: Int): Conference? {
        val db = databaseHelper.readableDatabase

        val cursor = db.rawQuery("SELECT json FROM conference WHERE id = ?", arrayOf(id.toString()))
        val conferences = readConferences(cursor)
        return if (conferences.isNotEmpty()) conferences[0] else null
    }
}
