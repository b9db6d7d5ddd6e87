/*
 * Holds one batter's identity and batting numbers as Moshi decodes them from short JSON keys, and
 * turns them into display values. atPlateLine builds a styled line of name, number and position,
 * average, and hits-at-bats; greyColor supplies the color for its secondary parts; team resolves
 * teamId through Sports.teamsById. Every field is nullable and defaults to null.
 */
package com.pelrorex.schedules.library.model

import android.text.SpannableStringBuilder
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.helpers.setColorToEnd
import com.pelrorex.schedules.library.helpers.setFontToEnd
import com.pelrorex.schedules.library.helpers.setSizeToEnd
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter  = true)
data class Batter(
        // name of player
        @Json(name = "n")
        val name : String? = null,
        // number
        @Json(name = "j")
        val number : String? = null,
        // position
        @Json(name = "p")
        val position : String? = null,
        // league player id
        @Json(name = "l")
        val leaguePlayerId : String? = null,
        // team id
        @Json(name = "t")
        val teamId : Int? = null,
        // batting average
        @Json(name = "av")
        val battingAvg: String? = null,
        // at bats
        @Json(name = "ab")
        val atBats : String? = null,
        // hits
        @Json(name = "hi")
        val hits : String? = null,
        // home runs
        @Json(name = "hr")
        val homeRuns : String? = null
) {
    val atPlateLine : CharSequence get() {
        // A null or blank name yields the placeholder " -", and none of the other fields are
        // shown.
        if (name == null || name.isBlank()) { return " -" }

        var plateLine = SpannableStringBuilder(name)
        // name + jersey + position
        var numberPosition : String
        val hasNumber = number != null && !number.isBlank()
        val hasPosition = position != null && !position.isBlank()
        // Both values give " 12 • C", only a number gives " 12", only a position gives " C", and
        // neither gives the empty string that skips the next block.
        numberPosition = if (hasNumber && hasPosition) " $number • $position"
            else if (hasNumber) " $number"
            else if (hasPosition) " $position"
            else ""

        if (!numberPosition.isBlank()) {
            plateLine.append(numberPosition)
            // Start index name.length + 1 skips the name and the leading space; for "Ruiz" it is
            // 5, the first digit of " 12 • C".
            plateLine.setSizeToEnd(0.8f, this.name.length + 1)
            plateLine.setFontToEnd("sans-serif", this.name.length + 1)
            plateLine.setColorToEnd(greyColor, this.name.length + 1)
        }

        // batting average
        if (!battingAvg.isNullOrBlank()) {
            plateLine.append("  ${this.battingAvg} AVG")
            // Appending "  .300 AVG" and then taking length - 3 puts the start on the "A", so
            // these three calls cover only "AVG".
            plateLine.setSizeToEnd(0.8f, plateLine.length - 3)
            plateLine.setFontToEnd("sans-serif", plateLine.length - 3)
            plateLine.setColorToEnd(greyColor, plateLine.length - 3)
        }

        // hits - at bats
        if (!this.atBats.isNullOrBlank()) {
            // Two spaces separate this from the average when an average was appended.
            // Otherwise one space separates the hits-at-bats part from the name block.
            val padding = if (battingAvg!=null && !battingAvg.isBlank()) "  " else " "
            // A missing hits value is shown as 0, so atBats "4" with hits null appends " 0-4" or "
            // 0-4".
            val hs = hits?:"0"
            plateLine.append("$padding$hs-${this.atBats}")
        }

        return plateLine
    }

    /**
     * Evaluated on each access, choosing between the dark and light grey resource ids through
     * Util.selectByThemeId.
     */
    val greyColor: Int
        get() = Util.selectByThemeId(R.color.table_row_text_grey_dark, R.color.table_row_text_grey_light)

    val team : Team?
        get() {
            if (teamId != null) {
                // Gives the lookup result for a non-null teamId; a null teamId gives null without
                // a lookup.
                return Sports.teamsById.get(teamId)
            }

            return null
        }
}
