/*
 * Gives each subclass data source SQLDatabaseHelper.helper as databaseHelper.
 */
package com.pelrorex.schedules.library.peristence

abstract class DatabaseAccessor {
    protected val databaseHelper = SQLDatabaseHelper.helper
}
