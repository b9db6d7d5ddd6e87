/*
 * Holds a player read from short JSON keys and derives its team and a table label from those
 * fields.
 */
package com.pelrorex.schedules.library.model

import android.text.SpannableStringBuilder
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.helpers.setColorToEnd
import com.pelrorex.schedules.library.helpers.setSizeToEnd
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Player(
    @Json(name = "n") val name: String? = null,
    @Json(name = "j") val number: String? = null,
    @Json(name = "p") val position: String? = null,
    @Json(name = "l") val leaguePlayerId: String? = null,
    @Json(name = "t") val teamId: Int? = null
) {

  /**
   * Null when teamId is null or Sports.instance.teamsById has no value for it.
   */
  val team: Team?
    get() = teamId?.let { Sports.instance.teamsById.get(it) }

  /**
   * A null name yields "", and a null or blank number is left out; for a five-letter name and
   * number 12, start is 5, so the span styled with spanColor at 0.8 size covers " 12".
   */
  val labelForTable: CharSequence
    get() = name?.let { name ->
      val playerName = SpannableStringBuilder(name)
      if (number != null && !number.isBlank()) {
        val start = playerName.length
        playerName.append(" ${this.number}")
        playerName.setColorToEnd(spanColor, start)
        playerName.setSizeToEnd(.8f, start)
      }
      playerName
    } ?: ""

  val spanColor: Int
    get() = Util.selectByThemeId(R.color.table_row_text_grey_dark,
        R.color.table_row_text_grey_light)
}
