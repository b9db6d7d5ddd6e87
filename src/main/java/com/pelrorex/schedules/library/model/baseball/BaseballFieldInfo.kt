/*
 * Holds a baseball game's count, inning and base occupancy, read from JSON keys "c", "i" and "b".
 */
package com.pelrorex.schedules.library.model.baseball

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BaseballFieldInfo(
  @Json(name = "c") val count: String? = null,
  @Json(name = "i") val inning: String? = null,
  @Json(name = "b") val bases: List<Int>? = null
) {
  /**
   * Slots 0, 1 and 2 are first, second and third; a list with fewer slots throws
   * IndexOutOfBoundsException.
   */
  val runnerOnFirst
    get() = bases != null && bases[0] == 1

  val runnerOnSecond
    get() = bases != null && bases[1] == 1

  val runnerOnThird
    get() = bases != null && bases[2] == 1
}
