/*
 * Keeps one JSON string per class name in the settings table. saveJsonForClass and loadInstance
 * both key on Class.simpleName, so what one writes the other reads back, and classes sharing a
 * simple name share a row. saveJson and loadJson take the name directly.
 */
package com.pelrorex.schedules.library.peristence

import android.content.ContentValues
import android.util.Log

import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.utils.JsonAdapters

object SettingsDataSource : DatabaseAccessor() {

    val instance get() = this

    fun saveJsonForClass(clazz: Class<*>, json: String?) {
        val className = clazz.simpleName
        saveJson(className, json)
    }

    fun deleteJson(className: String) {
        val db = databaseHelper.writableDatabase

        db.delete("settings",
                "class=?", arrayOf(className))
    }

    fun saveJson(className: String, json: String?) {
        val db = databaseHelper.writableDatabase
        db.beginTransaction()
        try {
            val cv = ContentValues()
            cv.put("json", json)
            cv.put("class", className)
            // A failure rolls the transaction back and is logged and reported, not rethrown.
            db.replaceOrThrow("settings", null, cv)
            db.setTransactionSuccessful()
        } catch (e: Throwable) {
            Log.e("BucketDataSource", "saveJson: $className", e)
            Crashlytics.logException(e)
        } finally {
            db.endTransaction()
        }
    }

    fun loadJson(className: String): String? {
        val db = databaseHelper.readableDatabase

        val cursor = db.rawQuery("SELECT * FROM settings WHERE class = ?", arrayOf(className))
        var json: String?= null
        // If more than one row matches, the json of the last row read is returned.
        while (cursor.moveToNext()) {
            json = cursor.getString(cursor.getColumnIndex("json"))
        }
        cursor.close()
        // A blank stored value counts as absent.
        return if (json == null || json.isBlank()) null else json
    }


    fun <T> loadInstance(clazz: Class<T>): T? {
        val json = loadJson(clazz.simpleName)
        if (json != null) {
            return try {
                // A Moshi adapter for the class parses the json. A parse exception is logged,
                // reported and turned into null, the same result as when no row is stored.
                JsonAdapters.moshi.adapter(clazz).fromJson(json)
            } catch (e: Throwable) {
                Log.e("BucketDataSource", "getInstanceOf found json <$clazz>: $json", e)
                Crashlytics.logException(e)
                null
            }
        }
        return null
    }

}
