/*
 * Binds one football play row. The left cell holds the clock and quarter, the centre holds the
 * down-and-distance and yard line, and a full-width cell holds the description. The second line of
 * each two-line cell is colored with a secondary theme color. Scoring plays get a highlighted
 * background. onDraw adds a one-pixel bottom border whose paint color is set in onFinishInflate.
 */
package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.formatOvertimeShort
import com.pelrorex.schedules.library.helpers.setColorToEnd
import com.pelrorex.schedules.library.helpers.themedColor
import com.pelrorex.schedules.library.model.football.FootballPlay
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class DrivePlayView : LinearLayout {

    private val borderPaint = Paint()
    /**
     * Holds a color resource ID, not a resolved color, and the theme is checked once, when the
     * view is created.
     */
    private val textColorSecondary = if(Sports.instance.isDarkTheme()) R.color.game_play_secondary_dark else R.color.game_play_secondary_light
    private val scoringBackgroundColor = themedColor(R.color.score_background_dark, R.color.score_background_light)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)


    override fun onFinishInflate() {
        super.onFinishInflate()

        // The border color is set only after inflation. A view built in code without inflating
        // keeps Paint's default color for the line.
        borderPaint.color = ContextCompat.getColor(
            SportsApp.application,
            if (Sports.instance.isDarkTheme()) R.color.game_border_bottom_dark else R.color.game_border_bottom_light
        )
    }
    fun bindPlay(play: FootballPlay) {
        // A null or blank clock is shown as "0:00".
        val time = play.time?.takeIf { it.isNotBlank() } ?: "0:00"
        findViewById<AppCompatTextView>(ViewIds.leftView).text = SpannableString(
            "$time\n${play.quarter?.let{ formatOvertimeShort(it) } ?: ""}" +
                    "").apply {
                // The secondary color starts one past the clock, which skips the newline. With
                // "12:34" it starts at index 6, covering only the quarter text.
                setColorToEnd(textColorSecondary, time.length + 1)
        }
        findViewById<AppCompatTextView>(ViewIds.centerView).text = SpannableString("${play.getDownAndDistance() ?: ""}\n${play.yardLine ?: ""}").apply {
            // When there is no down-and-distance the start is 0, so the whole text, that is the
            // newline and the yard line, takes the secondary color.
            setColorToEnd(textColorSecondary, play.getDownAndDistance()?.length ?: 0)
        }
        findViewById<AppCompatTextView>(ViewIds.descriptionView).text = play.description
        // The background is set on every bind, so a recycled row loses a highlight left over from
        // an earlier scoring play.
        setBackgroundColor(if(play.scoringPlay == true) scoringBackgroundColor else Color.TRANSPARENT)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The line runs along the last pixel row, height minus 1, so it stays inside the view's
        // bounds.
        canvas.drawLine(0f, height - 1f, width.toFloat(), height -1f, borderPaint)
    }
}
