/*
 * Holds the app's user and server settings as mutable properties that Moshi maps to JSON, with two
 * keys renamed by @Json. Derived flags interpret the showTV and showRadio strings, and the
 * companion gives global access to the live instance in Sports.settings and persists it through
 * LocalStore. Changes made through Settings.get take effect in memory only until save is called.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.utils.LocalStore

@JsonClass(generateAdapter = true)
class Settings {

  var versionCode: Int = 0

  var adKeys: Map<String, AdKey>? = null

  var adWaterfalls: List<Waterfall>? = null

  var serverTime: String? = null

  var hideTodayScores: Boolean = false

  var darkTheme = false

  var infoItem: InfoItem? = null

  var showPlayerPics: Boolean = false

  @Json(name = "longTeamNames")
  var showLongTeamNames: Boolean = false

  var showLogos: Boolean = false

  var showOdds: Boolean = false

  var showHiddenFeatures: Boolean = false
    set(showHiddenFeatures) {
      field = showHiddenFeatures
      if (showHiddenFeatures) {
        showLogos = true
      }
    }

  var keepScreenOn: Boolean = false

  var isFirstLoad: Boolean = true

  @Json(name = "themeColor")
  var theme = Theme.default
  @JvmName("themeValue") fun getTheme() = theme

  var showTV: String = "game_screen_list"

  var showRadio: String = "game_screen"

  var timeZone: String = "auto"

  var updatedSince: String = "2020-04-12 06:00:00"

  var alarmTime: Int = 10

  var debugId: String = ""

  /**
   * "game_screen_list" enables both places, "game_list" only the list, "game_screen" only the game
   * screen; any other string disables both.
   */
  val showRadioInGameList: Boolean
    get() = showRadio == "game_list" || showRadio == "game_screen_list"

  val showRadioOnGameScreen: Boolean
    get() = showRadio == "game_screen" || showRadio == "game_screen_list"

  val showTvInGameList: Boolean
    get() = showTV == "game_list" || showTV == "game_screen_list"

  val showTvOnGameScreen: Boolean
    get() = showTV == "game_screen" || showTV == "game_screen_list"

  /**
   * Returns null when adKeys is null or has no entry for the network.
   */
  fun adKey(network: String): AdKey? = adKeys?.get(network)

  companion object {

    private const val TAG = "Settings"

    /** A shortcut for accessing application settings globally */
    val get: Settings
      get() = Sports.settings

    fun save() {
      LocalStore.saveSettings(Sports.settings)
    }
  }
}
