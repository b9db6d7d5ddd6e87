/*
 * Enum of preference entries whose companion holds the app's default SharedPreferences.
 * sharedPreferences and editor both use that one instance, fetched from SportsApp.application when
 * the companion is first touched, so the application must be set by then.
 */
package com.pelrorex.schedules.library.peristence

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.pelrorex.schedules.library.SportsApp

enum class Store {

    AlertsShown, ShowTeamNotificationBanner, DefaultMenu;

    companion object {

        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(SportsApp.application)

        val sharedPreferences: SharedPreferences
            get() = preferences

        fun createEditor(): SharedPreferences.Editor {
            return sharedPreferences.edit()
        }

        /**
         * A new editor on each read; chain the puts and apply() on it.
         */
        val editor: SharedPreferences.Editor
            get() = createEditor()
    }
}
