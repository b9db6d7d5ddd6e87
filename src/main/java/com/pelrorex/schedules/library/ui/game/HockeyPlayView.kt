/*
 * Binds one hockey play row. It shows a team logo or short name, a description whose event prefix
 * can use a medium font, and a time cell. Every constructor paints the theme's score background.
 * bindPlay first shows either the logo or the name through bindTeamLogo, then fills the
 * description and time. The children with ViewIds teamView, logoView, descriptionView and timeView
 * must exist in the inflated layout.
 */
package com.pelrorex.schedules.library.ui.game

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.setFont
import com.pelrorex.schedules.library.helpers.themedColor
import com.pelrorex.schedules.library.model.Play
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class HockeyPlayView : FrameLayout {

    constructor(context: Context) : super(context) {
        setBackgroundColor(themedColor(R.color.score_background_dark, R.color.score_background_light))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setBackgroundColor(themedColor(R.color.score_background_dark, R.color.score_background_light))
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setBackgroundColor(themedColor(R.color.score_background_dark, R.color.score_background_light))
    }

    private fun bindTeamLogo(play: Play) {
        // The short name is always written, even when the logo will hide it, so the text view
        // never keeps an old team's name.
        findViewById<AppCompatTextView>(ViewIds.teamView).apply {
            text = play.team?.shortName ?: ""
        }
        val showLogos = Settings.get.showLogos
        val drawableLogo = if(showLogos) play.team?.logoDrawable else null
        // With no logo the image view keeps its earlier drawable, but the visibility step below
        // hides it.
        drawableLogo?.let {
            findViewById<AppCompatImageView>(ViewIds.logoView).apply {
                setImageDrawable(drawableLogo)
            }
        }
        // Exactly one of logoView and teamView ends up visible. The logo wins whenever the
        // showLogos setting is on and the team has one.
        val hasLogo = drawableLogo != null
        findViewById<AppCompatImageView>(ViewIds.logoView).apply {
            this.visibility = if(hasLogo) View.VISIBLE else View.GONE
        }
        findViewById<AppCompatTextView>(ViewIds.teamView).apply {
            visibility = if(hasLogo) View.GONE else View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindPlay(play: Play) {
        bindTeamLogo(play)
        // When an event is present, the full description is shown and its first characters, as
        // many as the event text has, are set in sans-serif-medium. Without an event the plain
        // description is used instead.
        play.event?.let {
            val fullText = play.fullDescription
            val eventText = SpannableString(fullText)
            eventText.setFont("sans-serif-medium", 0, it.length)
            findViewById<AppCompatTextView>(ViewIds.descriptionView).text = eventText
        } ?: run {
            findViewById<AppCompatTextView>(ViewIds.descriptionView).text = play.description
        }
        // A score is added as a second line under timeDisplay; without a score, only time is
        // shown.
        play.score?.let { score ->
            findViewById<AppCompatTextView>(ViewIds.timeView).text = "${play.timeDisplay}\n${score}"
        } ?: run {
            // This branch reads time, whereas the score branch above reads timeDisplay.
            findViewById<AppCompatTextView>(ViewIds.timeView).text = play.time
        }
    }

    companion object {

    }
}
