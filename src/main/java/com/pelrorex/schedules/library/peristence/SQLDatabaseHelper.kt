/*
 * Creates and upgrades the app's SQLite schema at version 23 and hands out one shared helper.
 * onCreate builds all seven tables on a fresh install. onUpgrade applies cumulative steps by old
 * version, so a database at version 13 gets the settings table, then the alarm table, then the
 * rebuilt data tables. The version 23 step first copies favorite teams out of the old team table.
 * It then drops and recreates the league, division, conference, game and team tables, keeping
 * settings and alarm rows.
 */
package com.pelrorex.schedules.library.peristence

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.notification.AppNotification
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SQLDatabaseHelper(dbName: String) :
    SQLiteOpenHelper(
        SportsApp.application,
        dbName,
        null,
        23
    ) {

    override fun onCreate(db: SQLiteDatabase) {
        // Fresh installs never run onUpgrade, so this schema must equal what the latest upgrade
        // steps produce.
        db.execSQL("create table league ( id integer not null primary key,json text );")
        db.execSQL("create table division ( id integer not null primary key,conference_id integer,json text );")
        db.execSQL("create table conference ( id integer not null primary key,college_division text,json text );")
        db.execSQL("create table game ( id integer not null primary key,league_id integer,home_id integer,away_id integer,status text,start_time_ts integer,start_time_str text,week text,json text );")
        db.execSQL("create table team ( id integer not null primary key,conference_id integer,division_id integer,name text,short_name text,temporary integer,json text );")
        db.execSQL("create table settings ( class text not null unique,json text );")
        // compound_id is unique, which AlarmDataSource relies on for replace-by-id writes and
        // single-row lookups.
        db.execSQL("create table alarm ( compound_id text unique,game_start integer,score integer,game_end integer,period_end integer,close_game integer,overtime integer,lead_change integer,red_zone integer );")
    }


    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        // Example: upgrading from 17 skips this step, creates the alarm table, then runs the
        // version 23 rebuild.
        if (oldVersion < 14) {
            db.execSQL("create table settings ( class text not null unique,json text );")
        }
        if (oldVersion < 18) {
            db.execSQL("create table alarm ( compound_id text unique,game_start integer,score integer,game_end integer,period_end integer,close_game integer,overtime integer,lead_change integer,red_zone integer );")
        }
        if (oldVersion < 23) {
            // Must run before DROP TABLE team, since it queries that table's favorite column,
            // which the recreated team table does not have.
            migrateTeamFavorites(db)
            db.execSQL("DROP TABLE team")
            db.execSQL("DROP TABLE game")
            db.execSQL("DROP TABLE conference")
            db.execSQL("DROP TABLE division")
            db.execSQL("DROP TABLE league")
            db.execSQL("create table game ( id integer not null primary key,league_id integer,home_id integer,away_id integer,status text,start_time_ts integer,start_time_str text,week text,json text );")
            db.execSQL("create table team ( id integer not null primary key,conference_id integer,division_id integer,name text,short_name text,temporary integer,json text );")
            db.execSQL("create table league ( id integer not null primary key,json text );")
            db.execSQL("create table division ( id integer not null primary key,conference_id integer,json text );")
            db.execSQL("create table conference ( id integer not null primary key,college_division text,json text );")
        }
    }

    // Reads the favorite flags of the old team table before it is dropped and stores them in TeamFavorites
    private fun migrateTeamFavorites(database: SQLiteDatabase) {
        val cursor =  database.rawQuery("SELECT id FROM team WHERE favorite = 1", emptyArray<String>())
        val teamIds = mutableListOf<Int>()
        while (cursor.moveToNext()) {
            teamIds.add(cursor.getInt(cursor.getColumnIndex("id")))
        }
        cursor.close()
        if (teamIds.isNotEmpty()) {
            // The ids are applied on a background coroutine two seconds after the query, outside
            // the upgrade. With no favorites nothing is scheduled and the existing TeamFavorites
            // stay as they are.
            CoroutineScope(Dispatchers.Default).launch {
                delay(2000)
                TeamFavorites.teamIds = teamIds.toMutableSet()
                TeamFavorites.save()
                AppNotification.notifyTeamsUpdated()
            }
        }
    }

    override fun onOpen(db: SQLiteDatabase) {}

    companion object {

        /**
         * Lazily created under the companion's lock, so two threads calling helper together share
         * one instance.
         */
        private var instance: SQLDatabaseHelper? = null

        val helper: SQLDatabaseHelper
            @Synchronized get() {
                if (instance == null) {
                    // Package a.b gives the file a.b.db. SQLiteOpenHelper opens, creates or
                    // upgrades the file only when a database is first requested.
                    val name = SportsApp.application.packageName + ".db"
                    instance = SQLDatabaseHelper(name)
                }
                return instance!!
            }
    }
}
