/*
 * Renders one baseball play as a title plus outs line and a description plus score line, tinting
 * the background when the play scored.
 */
package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.setFontToEnd
import com.pelrorex.schedules.library.helpers.setSizeToEnd
import com.pelrorex.schedules.library.helpers.themedColor
import com.pelrorex.schedules.library.model.baseball.BaseballPlay
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class BaseballPlayView : FrameLayout {
    constructor(context: Context) : super(context)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)
    /**
     * Picked from a dark and a light colour resource when the view is created.
     */
    private val scoreColor = themedColor(R.color.score_background_dark, R.color.score_background_light)

    fun setPlay(play: BaseballPlay) {
        val outs = play.outs?.toInt()

        if (outs != null) {
            // 0 gives "No outs", 1 gives "1 Out", and 2 gives "2 Outs".
            val outsString = when (outs) {
                0 -> "No outs"
                1 -> "1 Out"
                else -> "$outs Outs"
            }

            val title = play.getTitle() ?: ""
            val builder = SpannableStringBuilder(title + "\n$outsString")
            // Start index title.length + 1 skips the title and the newline; with a 7-character
            // title the spans start at index 8, on the outs text.
            builder.setSizeToEnd(0.9f, title.length + 1)
            builder.setFontToEnd("sans-serif-light", title.length + 1)
            findViewById<AppCompatTextView>(ViewIds.titleView).text = builder
        } else {
            findViewById<AppCompatTextView>(ViewIds.titleView).text = play.getTitle()
        }

        val score = play.getScore()
        if (score != null) {
            val text = play.getText() ?: ""
            val builder = SpannableStringBuilder(text + "\nScore: $score")
            // Same offset rule: the span starts after the newline, at the Score line.
            builder.setFontToEnd("sans-serif", text.length + 1)
            findViewById<AppCompatTextView>(ViewIds.descriptionView).text = builder
        } else {
            findViewById<AppCompatTextView>(ViewIds.descriptionView).text = play.getText()
        }

        // Colour 0 is fully transparent, so non-scoring plays show whatever lies behind them.
        setBackgroundColor(if (play.isScore) scoreColor else 0)
    }

}
