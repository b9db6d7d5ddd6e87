/*
 * Builds a summary of a baseball scoring play: a title and score line, the play text below it, and
 * the team shown as either its logo or its short name.
 */
package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.setFont
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.baseball.BaseballPlay

class BaseballScoringPlayView: FrameLayout {
    constructor(context: Context) : super(context)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)
    fun setPlay(play: BaseballPlay) {
        val builder = SpannableStringBuilder(play.getTitle() ?: "")

        val score = play.getScore()
        if (score != null) {
            // The separator goes only between a non-blank title and the score, e.g. "Top 3rd  •
            // Score: 2-1"; a blank title leaves just "Score: 2-1".
            if (builder.isNotBlank()) {
                builder.append("  •  ")
            }
            builder.append("Score: $score")
        }

        val start = builder.length
        builder.append("\n${play.getText() ?: ""}")
        // Range 0 to start covers the title and score line only, not the newline and play text
        // appended after it.
        builder.setFont("sans-serif", 0, start)

        findViewById<AppCompatTextView>(ViewIds.descriptionView).text = builder

        val logo = if (Settings.get.showLogos) play.team?.logoDrawable else null
        if (logo != null)
            findViewById<AppCompatImageView>(ViewIds.logoView).setImageDrawable(logo)

        // The team name is written only when no logo is shown; exactly one of the two views ends
        // up visible.
        if (logo == null) {
            findViewById<AppCompatTextView>(ViewIds.teamView).text = play.team?.shortName
        }

        findViewById<AppCompatTextView>(ViewIds.teamView).visibility = if (logo != null) View.GONE else View.VISIBLE
        findViewById<AppCompatImageView>(ViewIds.logoView).visibility = if (logo != null) View.VISIBLE else View.GONE
    }

}
