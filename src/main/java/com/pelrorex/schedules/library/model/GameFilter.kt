/*
 * Pairs a GameFilterType with an integer value and offers one boolean check per type. Its
 * companion reads the stored list from LocalStore and saves it, deleting the "game_filters" entry
 * instead of saving an empty list.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.utils.LocalStore
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameFilter(
    val type: GameFilterType,
    val value: Int
) {

  val isFavorites
    get() = type == GameFilterType.favorites

  val isTeam
    get() = type == GameFilterType.team

  val isConference
    get() = type == GameFilterType.conference

  val isDivision
    get() = type == GameFilterType.division

  val isCollegeDivision
    get() = type == GameFilterType.collegeDivision

  val isRankings
    get() = type == GameFilterType.rankings

  companion object {
    fun getAll(): List<GameFilter> = LocalStore.instance.gameFilters
    /**
     * JvmName gives Java the getter allFilters(), because the default name getAll() would clash
     * with the function above. Each read goes back to the store.
     */
    @get:JvmName("allFilters") val all get() = getAll()

    fun remove() {
      LocalStore.instance.remove("game_filters")
    }

    fun save(filters: List<GameFilter>) {
      if (filters.isNotEmpty()) {
        LocalStore.instance.saveGameFilters(filters)
      } else {
        remove()
      }
    }
  }
}
