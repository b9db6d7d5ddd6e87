package com.pelrorex.schedules.library.peristence

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.pelrorex.schedules.library.SportsApp

/**
 * Enum names are meant as preference keys; renaming a constant loses the value stored under the
 * old name.
 */
enum class Store {

    AlertsShown, ShowTeamNotificationBanner, DefaultMenu;

    companion object {

        private val preferences = PreferenceManager.getDefaultSharedPreferences(SportsApp.sportsActivity)

        val sharedPreferences: SharedPreferences
            get() = preferences

        fun createEditor(): SharedPreferences.Editor {
            return sharedPreferences.edit()
        }
    }
}
