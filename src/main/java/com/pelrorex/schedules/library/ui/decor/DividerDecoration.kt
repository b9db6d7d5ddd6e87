package com.pelrorex.schedules.library.ui.decor

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.ui.stats.player.StatsHeaderRowView
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class DividerDecoration @JvmOverloads constructor(
    @ColorRes colorRes: Int = Util.selectByThemeId(
        R.color.standings_border_dark,
        R.color.standings_border_light
    ),
    private val strokeWidth: Float = 1f
) :
    RecyclerView.ItemDecoration() {

    /**
     * The color is resolved against SportsApp.application, so that activity must already exist
     * when this decoration is built. The default color follows the dark or light theme.
     */
    private val dividerPaint: Paint = Paint().apply {
        this.color = ContextCompat.getColor(SportsApp.application, colorRes)
        this.strokeWidth = this@DividerDecoration.strokeWidth
    }

    /**
     * Header rows get no divider. Every other row's line is drawn strokeWidth above its bottom
     * edge, so it stays inside the row. The line spans the full screen width, whatever the child's
     * own left and right.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        (0 until parent.childCount).map { parent.getChildAt(it) }.filter { it !is StatsHeaderRowView }.forEach {
            c.drawLine(
                /* startX = */ 0f,
                /* startY = */ it.bottom - strokeWidth,
                /* stopX = */ ScreenMetrics.instance.screenWidth.toFloat(),
                /* stopY = */ it.bottom - strokeWidth,
                /* paint = */ dividerPaint
            )
        }
    }
}
