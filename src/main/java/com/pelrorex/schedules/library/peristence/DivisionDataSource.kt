/*
 * Stores divisions in the division table as JSON, keyed by id and conference_id, and reads them
 * back by conference or by id. saveDivisions writes the whole list in one transaction. Both
 * lookups pass their cursor to readDivisions, which parses the json column and always closes the
 * cursor.
 */
package com.pelrorex.schedules.library.peristence

import android.content.ContentValues
import android.database.Cursor
import android.util.Log

import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.model.Division
import com.pelrorex.schedules.library.utils.JsonAdapters

object DivisionDataSource : DatabaseAccessor() {

    val instance get() = this

    fun saveDivisions(divisions: List<Division>) {

        val db = databaseHelper.writableDatabase
        // If any row fails, setTransactionSuccessful is skipped and endTransaction rolls back
        // every division in the call. The exception is logged and reported rather than rethrown.
        db.beginTransaction()
        try {
            divisions.forEach {

                val cv = ContentValues()
                cv.put("id", it.id)
                cv.put("conference_id", it.conferenceId)
                cv.put("json", JsonAdapters.divisionAdapter.toJson(it))
                db.replaceOrThrow("division", null, cv)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("DivisionDataSource", "insertOrReplaceDivisions", e)
            Crashlytics.logException(e)
        } finally {
            db.endTransaction()
        }
        Log.i("DivisionDataSource", "insertOrReplaceDivisions")
    }

    fun getDivisionsByConference(conferenceId: Int): List<Division> {
        val db = databaseHelper.readableDatabase

        // The query selects every column, but only json is read from each row.
        val cursor = db.rawQuery("SELECT * FROM division WHERE conference_id=?", arrayOf("" + conferenceId.toString()))
        val divisions = readDivisions(cursor)
        return divisions
    }

    fun deleteAll() {
        databaseHelper.writableDatabase.delete("division", null, null)
    }

    /**
     * Parses each row's json with the division adapter. Rows that yield null are logged and
     * dropped, and the cursor is closed before returning.
     */
    private fun readDivisions(cursor: Cursor): List<Division> {
        val divisions = arrayListOf<Division>()
        while (cursor.moveToNext()) {

            val json = cursor.getString(cursor.getColumnIndex("json"))

            val division = JsonAdapters.divisionAdapter.fromJson(json)

            if (division != null) {
                divisions.add(division)
            } else {
                Log.e("DivisionDataSource", "deserialization failed\n" + json)
            }
        }
        cursor.close()

        return divisions
    }


    fun getDivisionById(id: Int): Division? {
        val db = databaseHelper.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM division WHERE id = ?", arrayOf("" + id.toString()))
        val divisions = readDivisions(cursor)
        // If more than one row matches the id, the first row returned is used.
        return when {
            divisions.isEmpty() -> null
            else -> divisions[0]
        }
    }
}
