/*
 * Spaces and draws dividers for a list split into sections by RowBindable rows. getItemOffsets
 * puts a gap above each such row and below the end of the list, and onDraw draws a line under
 * ordinary rows.
 */
package com.pelrorex.schedules.library.ui.decor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class SectionDividerDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    private val strokeWidth = 1f
    /**
     * This gap comes from ScreenMetrics for 10 dp and is read once, when the decoration is built.
     */
    private val spacing = ScreenMetrics.instance.dpToPx(10)

    private val dividerPaint: Paint = Paint().apply {
        this.color = ContextCompat.getColor(context, Util.selectByThemeId(R.color.standings_border_dark, R.color.standings_border_light))
        this.strokeWidth = this@SectionDividerDecoration.strokeWidth
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = if (parent.getChildAdapterPosition(view) == state.itemCount - 1) spacing else 0
        // Position 0 and any row that is not RowBindable get no top gap, so a section row that
        // starts the list sits flush with the top.
        outRect.top = if (parent.getChildAdapterPosition(view) == 0 || view !is RowBindable) 0 else spacing
    }

    /**
     * Only the attached children are drawn. For the last child, getChildAt(it + 1) returns null,
     * so it gets a line unless it is itself a section row.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // no divider on a section row or on the row just above one
        (0 until parent.childCount)
                .filterNot { parent.getChildAt(it) is RowBindable || parent.getChildAt(it + 1) is RowBindable }
                .map { parent.getChildAt(it) }.forEach {
                    // The line spans the child's own left to right edges and sits strokeWidth
                    // above its bottom edge, inside the row.
                    c.drawLine(
                            /* startX = */ it.left.toFloat(),
                            /* startY = */ it.bottom - strokeWidth,
                            /* stopX = */ it.right.toFloat(),
                            /* stopY = */ it.bottom - strokeWidth,
                            /* paint = */ dividerPaint
                    )
                }
    }
}
