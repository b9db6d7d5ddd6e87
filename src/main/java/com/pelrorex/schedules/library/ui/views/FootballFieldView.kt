/*
 * Draws the state of a football drive on a horizontal field between two end zones: a progress bar,
 * a ball indicator and, for live games, a first-down line. bindGame (live data) and bindFieldInfo
 * (a given FootballFieldInfo, not live) store their inputs, recompute the playing-area width from
 * the screen width and then call updateDisplay. Yard values are treated as percentages of a
 * 100-yard field scaled to fieldWidthPx. Home-team markers are positioned from the left edge and
 * away-team markers from the right.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.football.FootballFieldInfo
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import kotlin.math.roundToInt

class FootballFieldView : FrameLayout {
    companion object {
        /**
         * Shifts the indicator back from the drive end and trims the bar when a drive moves
         * backwards.
         */
        private val INDICATOR_OFFSET = ScreenMetrics.instance.dpToPx(3)
    }
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private var game: Game? = null
    private var fieldInfo: FootballFieldInfo? = null
    private var fieldWidthPx = 0
    private var yardScale = 0.0
    private var isLive = true

    private val indicator: AppCompatImageView get() = findViewById(ViewIds.indicator)
    private val driveProgress: View get() = findViewById(ViewIds.driveProgress)
    private val firstDownLine: View get() = findViewById(ViewIds.firstDownLine)
    private val homeEndZone: FrameLayout get() = findViewById(ViewIds.homeEndZone)
    private val awayEndZone: FrameLayout get() = findViewById(ViewIds.awayEndZone)
    private val homeEndZoneText: AppCompatTextView get() = findViewById(ViewIds.homeEndZoneText)
    private val awayEndZoneText: AppCompatTextView get() = findViewById(ViewIds.awayEndZoneText)

    /**
     * Example: width 1080 with 40 px end zones gives a 1000 px field and a yardScale of 10 px per
     * yard; both bind methods later recompute these from the screen width.
     */
    fun setOverallWidth(width: Int) {
        val endzoneWidthPx = resources.getDimension(R.dimen.football_field_endzone_width) * 2
        fieldWidthPx = width - endzoneWidthPx.toInt()
        yardScale = fieldWidthPx.toDouble() / 100.0
    }

    fun bindGame(game: Game, offset: Int = 0) {
        this.game = game
        fieldInfo = game.footballLive?.fieldInfo
        isLive = true
        updateYardScale(offset)
        updateDisplay()
    }

    fun bindFieldInfo(fieldInfo: FootballFieldInfo, game: Game) {
        this.game = game
        this.fieldInfo = fieldInfo
        isLive = false
        updateYardScale(0)
        updateDisplay()
    }

    private fun updateYardScale(offset: Int) {
        val endzoneWidthPx = (resources.getDimension(R.dimen.football_field_endzone_width) * 2).roundToInt()
        // The offset removes extra horizontal space from the screen width before the field width
        // is taken.
        fieldWidthPx = (ScreenMetrics.instance.screenWidth - (endzoneWidthPx + offset))
        yardScale = (fieldWidthPx).toDouble() / 100.0
    }

    private fun updateDisplay() {
        // Unit.let gives a block that can be left with return@let; all three markers are hidden
        // first, so any early exit leaves them hidden.
        Unit.let {
            indicator.visibility = View.GONE
            driveProgress.visibility = View.GONE
            firstDownLine.visibility = View.GONE

            val game = game ?: return@let
            val homeTeam = game.homeTeam ?: return@let
            val awayTeam = game.awayTeam ?: return@let

            if (isLive) {
                homeEndZone.setBackgroundColor(homeTeam.colorInt)
                awayEndZone.setBackgroundColor(awayTeam.colorInt)
                // End-zone labels use at most the first three characters of the short name,
                // trimmed.
                homeEndZoneText.text = homeTeam.shortName.substring(0, Math.min(homeTeam.shortName.length, 3)).trim()
                awayEndZoneText.text = awayTeam.shortName.substring(0, Math.min(awayTeam.shortName.length, 3)).trim()
            }

            fieldWidthPx = if (fieldWidthPx > 0) fieldWidthPx else ScreenMetrics.instance.screenWidth

            val fieldInfo = fieldInfo ?: return@let
            if (fieldInfo.hideField) {
                return
            }
            val team = fieldInfo.possessionTeam ?: return@let
            // A touchdown pins the drive end at 0 px, the edge that margins are measured from; a
            // missing end yardage stops drawing, and a missing start makes the start equal to the
            // end.
            val possessionEndX = if (fieldInfo.isTouchdown) 0 else yardsToPixels(fieldInfo.yardsFromGoalEnd) ?: return@let
            val possessionStartX = yardsToPixels(fieldInfo.yardsFromGoalStart) ?: possessionEndX
            if (fieldInfo.isTouchdown && possessionStartX == possessionEndX) {
                return@let
            }
            val teamIsHome = team.id == game.homeId
            val goingForward = possessionEndX > possessionStartX

            indicator.background = AppCompatResources.getDrawable(context, if (teamIsHome) R.drawable.ic_indicator_left else R.drawable.ic_indicator_right)
            driveProgress.background = AppCompatResources.getDrawable(context, if (teamIsHome) R.drawable.field_progress_left else R.drawable.field_progress_right)

            // Example when going backwards: start 300 px, end 200 px and an offset of 9 px give a
            // left margin of 209 and a bar width of 91.
            var width = Math.abs(possessionStartX - possessionEndX)

            // Drives no wider than the indicator offset draw no bar, only the indicator.
            if (width > INDICATOR_OFFSET) {
                val leftMargin = Math.min(possessionEndX, possessionStartX) + if (goingForward) 0 else INDICATOR_OFFSET
                width -= if (goingForward) 0 else INDICATOR_OFFSET
                setMarginAt(driveProgress, leftMargin, teamIsHome)
                (driveProgress.layoutParams as LayoutParams).width = width
                driveProgress.visibility = View.VISIBLE
            }
            val indicatorX = if (goingForward) possessionEndX else possessionEndX
            setMarginAt(indicator, indicatorX - INDICATOR_OFFSET, teamIsHome)
            indicator.visibility = View.VISIBLE

            if (!isLive) {
                return@let
            }

            val toGo = fieldInfo.yardsToGo ?: 0
            // Converts yards to go into pixels; for example, 10 yards at 10 px per yard gives 100
            // px.
            val toGoX = (toGo.toDouble() * yardScale).toInt()

            if (!fieldInfo.isAndGoal && toGoX > 0) {
                // The line sits toGoX before the drive end on the same measuring edge; a negative
                // result would fall off the field, so it is skipped.
                val firstDownLine = possessionEndX - toGoX
                if (firstDownLine >= 0) {
                    setMarginAt(this.firstDownLine, firstDownLine, teamIsHome)
                    this.firstDownLine.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun setMarginAt(view: View, px: Int, isHome: Boolean) {
        (view.layoutParams as LayoutParams).apply {
            // Only the margin on the team's own side is set and the other is zeroed, so a reused
            // view keeps no stale margin; the vertical centering comes from Gravity.CENTER.
            leftMargin = if (isHome) px else 0
            rightMargin = if (isHome) 0 else px
            gravity = (if (isHome) Gravity.START else Gravity.END) or Gravity.CENTER
        }
    }

    private fun yardsToPixels(yards: Int?): Int? {
        // Example: 25 yards on a 1000 px field gives 250 px; a null yardage passes through as
        // null.
        return yards?.let { ((it / 100.0f) * fieldWidthPx).toInt() }
    }

}
