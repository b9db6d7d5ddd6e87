/*
 * Holds a football game's live situation, decoded from short JSON keys, and turns it into display
 * text together with the status fields inherited from LiveStatus. liveStatus reads flag, time,
 * periodDisplay, ticker and highlight from the base class, and down, distance and yard line from
 * this class. It builds a SpannableStringBuilder styled with the helper extensions. The possession
 * checks compare possessionTeamId with the team ids of a given Game.
 */
package com.pelrorex.schedules.library.model.football

import android.text.SpannableStringBuilder
import com.pelrorex.schedules.library.helpers.setColorToEnd
import com.pelrorex.schedules.library.helpers.setFontToEnd
import com.pelrorex.schedules.library.helpers.setSizeToEnd
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.HomeAwayValues
import com.pelrorex.schedules.library.model.LiveStatus
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FootballLiveStatus(
        @Json(name="yn")
        val yardLineNumber : Int? = null,
        @Json(name="ys")
        val yardLineSideTeamId : Int? = null,
        @Json(name="yl")
        val yardLineFull : String? = null,
        @Json(name="dw")
        val down : Int? = null,
        @Json(name="tg")
        val yardsToGo : Int? = null,
        @Json(name="tm")
        val possessionTeamId : Int? = null,
        @Json(name="fi")
        val fieldInfo : FootballFieldInfo? = null,
        @Json(name="to")
        val timeOuts : HomeAwayValues? = null
) : LiveStatus() {
    /**
     * Returns fixed labels for the halftime, pregame and warm-up flags. Otherwise the first line
     * is time and period, so "12:34" and "2nd" give "12:34 2nd", and the line is a single space
     * when both are null.
     */
    fun liveStatus(inGameHeader: Boolean = false): CharSequence {
        return when (flag) {
            "half" -> "Halftime"
            "pre" -> "Pregame"
            "warm" -> "Warm-up"
            else-> {
                val timeText = time ?: ""
                val periodText = periodDisplay ?: ""
                val endingStatusText = "$timeText $periodText"
                val outputText = SpannableStringBuilder(endingStatusText)
                // The append runs before the argument is evaluated, so length - 2 points at the
                // space inside the separator. "12:34 2nd" has length 9, which becomes 12 after the
                // append, so styling starts at 10.
                outputText.append("\n \n").setSizeToEnd(.5f, outputText.length - 2)
                val downDistanceText = downAndDistance
                val tickerText = ticker
                // A non-blank ticker takes precedence over down and distance. With a ticker and
                // inGameHeader true, nothing follows the separator.
                when {
                    tickerText.isNullOrBlank() -> {
                        if (!downDistanceText.isNullOrBlank()) {
                            // The start offset passed next is where the down and distance text
                            // just appended begins.
                            outputText.append(downDistanceText)
                                    .setFontToEnd("sans-serif-medium", outputText.length - downDistanceText.length)
                            onTheYardLine?.also {
                                outputText.append("\n$it")
                            }
                            if (highlight == true) {
                                // The first newline is the one right after time and period, so the
                                // color starts at the separator and runs to the end.
                                outputText.setColorToEnd(highlightColor, outputText.indexOf("\n"))
                            }
                        }
                    }
                    !inGameHeader -> {
                        outputText.append(" \n$tickerText")
                        if (highlight == true) {
                            outputText.setColorToEnd(highlightColor, outputText.indexOf("\n"))
                        }
                    }
                }
                outputText
            }
        }
    }

    /**
     * Returns false whenever possessionTeamId is null, whatever the game's home id is.
     */
    fun isHomePossession(game: Game): Boolean {
        return game.homeId.let {
            possessionTeamId != null && it == possessionTeamId
        }
    }

    fun isAwayPossession(game: Game): Boolean {
        return game.awayId.let {
            possessionTeamId != null && it == possessionTeamId
        }
    }

    val downAndDistance : String?
        get() = FootballPlay.downAndDistance(down, yardsToGo)

    val onTheYardLine : String?
       get() = yardLineNumber?.let {
            "on the $yardLineNumber"
        }
}
