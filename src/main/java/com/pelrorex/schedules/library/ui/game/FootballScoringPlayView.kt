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
import com.pelrorex.schedules.library.model.football.FootballPlay

/**
 * One football scoring play: the scoring team's logo (or short name) beside the scoring type, time
 * and score, with the play's description on the line below.
 */
class FootballScoringPlayView : FrameLayout {
    constructor(context: Context) : super(context)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    fun setPlay(play: FootballPlay) {
        // For example "Touchdown  •  4:12  •  Score: 7-3", then the description.
        val builder = SpannableStringBuilder(play.scoreType ?: "")
        // A bullet is added only after existing text, so a missing score type or time leaves no
        // leading separator.
        if (!play.time.isNullOrBlank()) {
            if (builder.isNotBlank()) builder.append("  •  ")
            builder.append(play.time)
        }
        if (!play.score.isNullOrBlank()) {
            if (builder.isNotBlank()) builder.append("  •  ")
            builder.append("Score: ${play.score}")
        }

        // The first line gets the medium font; the description keeps the view's default.
        val start = builder.length
        // The newline is appended even without a description, so the text always has a second
        // line.
        builder.append("\n${play.description ?: ""}")
        builder.setFont("sans-serif-medium", 0, start)

        findViewById<AppCompatTextView>(ViewIds.descriptionView).text = builder

        val team = play.getTeam()
        // If logos are off in Settings, or the team has no drawable, the short name is shown
        // instead.
        val logo = if (Settings.get.showLogos) team?.logoDrawable else null
        if (logo != null)
            findViewById<AppCompatImageView>(ViewIds.logoView).setImageDrawable(logo)
        else
            findViewById<AppCompatTextView>(ViewIds.teamView).text = team?.shortName ?: ""

        // Both visibilities are set on every call, so calling setPlay again switches between logo
        // and name in either direction.
        findViewById<AppCompatTextView>(ViewIds.teamView).visibility = if (logo != null) View.GONE else View.VISIBLE
        findViewById<AppCompatImageView>(ViewIds.logoView).visibility = if (logo != null) View.VISIBLE else View.GONE
    }
}
