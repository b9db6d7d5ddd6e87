/*
 * Holds one pitcher decoded from short JSON keys and turns it into display text for game screens.
 * The team and the two styled stat lines are computed once, when an instance is built, so they
 * reflect the team table and theme at that moment. The other lines are rebuilt on each read. Every
 * text form falls back to " -" or "" when the name is null or blank. Styled forms grey and shrink
 * only their suffixes and leave the name in the default look.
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

@JsonClass(generateAdapter = true)
data class Pitcher(
    @Json(name = "n")
    val name: String? = null,
    @Json(name = "j")
    val number: String? = null,
    @Json(name = "p")
    val position: String? = null,
    @Json(name = "l")
    val leaguePlayerId: String? = null,
    @Json(name = "t")
    val teamId: Int? = null,
    @Json(name = "era")
    val era: String? = null,
    @Json(name = "ip")
    val inningsPitched: String? = null,
    @Json(name = "r")
    val record: String? = null,
    @Json(name = "er")
    val earnedRuns: String? = null
) {

    /**
     * Resolved once at construction from the shared team table; null whenever teamId is null.
     */
    val team: Team? = teamId?.let { Sports.instance.teamsById.get(it) }

    /**
     * Includes the record in parentheses; atPlateLine below is the same text without it.
     */
    val statLine: CharSequence = pitcherStats(true)

    val atPlateLine: CharSequence = pitcherStats(false)

    // Each appended suffix is shrunk, set in sans-serif and greyed from its start index to the end.
    private fun pitcherStats(addRecord: Boolean): CharSequence =
        if (name?.isNotBlank() == true) SpannableStringBuilder(name).apply {

            if (number?.isNotBlank() == true) {
                append(" $number").let {
                    // Offset just past the space, so only the number is styled: for "Cole" plus "
                    // 45" it is 5.
                    val startIndex = name.length + 1
                    setSizeToEnd(.8f, startIndex)
                    setFontToEnd("sans-serif", startIndex)
                    setColorToEnd(greyColor, startIndex)
                }
            }

            if (addRecord && record?.isNotBlank() == true) {
                append("  ($record)")
            }

            if (era?.isNotBlank() == true) {
                append("  $era ERA").let {
                    // Only the trailing "ERA" is styled, not the value: "Cole 45  3.10 ERA" has
                    // length 17, giving a start of 14.
                    val startIndex = length - 3
                    setSizeToEnd(.8f, startIndex)
                    setFontToEnd("sans-serif", startIndex)
                    setColorToEnd(greyColor, startIndex)
                }
            }

            // The two-space separator is added only when era is non-empty; with no era the IP text
            // follows directly.
            if (inningsPitched?.isNotBlank() == true) {
                ((if (era?.isNotEmpty() == true) "  " else "") + "$inningsPitched IP").let {
                    append(it).let {
                        // Again only the unit is styled: length minus 2 covers just "IP".
                        val startIndex = length - 2
                        setSizeToEnd(.8f, startIndex)
                        setFontToEnd("sans-serif", startIndex)
                        setColorToEnd(greyColor, startIndex)
                    }
                }
            }

        } else " -"

    /**
     * Plain name with an optional record, e.g. "Cole (10-3)"; it is an empty string, not " -",
     * when the name is missing.
     */
    val gameListLine: CharSequence
        get() = if (name?.isNotBlank() != true) ""
        else SpannableStringBuilder(name).apply {
            if (record?.isNotBlank() == true) {
                append(" ($record)")
            }
        }

    /**
     * Read through a getter on every call, so each styled span picks the grey for the theme
     * current at that moment.
     */
    val greyColor: Int
        get() = Util.selectByThemeId(R.color.table_row_text_grey_dark, R.color.table_row_text_grey_light)

    /**
     * Returns an unstyled string and uses the team argument, not the team property; shortName
     * "NYY", name "Cole", record "10-3" and era "3.10" give "NYY: Cole (10-3) 3.10".
     */
    fun probableLine(team: Team?): CharSequence =
        if (name.isNullOrBlank()) ""
        else {
            val teamName = team?.let { "${it.shortName}: " } ?: ""
            val recordText = record?.takeIf { it.isNotBlank() }?.let { " ($it)" } ?: ""
            val eraText = era?.takeIf { it.isNotBlank() }?.let { " $it" } ?: ""
            "$teamName$name$recordText$eraText"
        }

    /**
     * Name with its number at 0.85 size, coloured with the light grey resource rather than the
     * theme choice made in greyColor.
     */
    val pitcherNameLine: CharSequence
        get() = if (name?.isNotBlank() != true) " -"
        else SpannableStringBuilder(name).apply {

            if (number?.isNotBlank() == true) {
                append(" $number").let {
                    setSizeToEnd(.85f, name.length + 1)
                    setColorToEnd(R.color.table_row_text_grey_light, name.length + 1)
                }
            }
        }
}
