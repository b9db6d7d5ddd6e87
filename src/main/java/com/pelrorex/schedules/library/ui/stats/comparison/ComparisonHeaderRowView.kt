/*
 * Fills a comparison header row with the label in the centre, the away value on the left and the
 * home value on the right, showing blanks for missing values.
 */
package com.pelrorex.schedules.library.ui.stats.comparison

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.ComparisonRow
import com.pelrorex.schedules.library.utils.ScreenMetrics

class ComparisonHeaderRowView : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * When isFirst is true the row gets no top margin, and any other header gets 14dp above it.
     * The margin is set only if layoutParams are MarginLayoutParams.
     */
    fun bind(item: ComparisonRow, isFirst: Boolean) {
        findViewById<TextView>(ViewIds.centerTextView).text = item.label ?: ""
        findViewById<TextView>(ViewIds.leftTextView).text = item.values?.away ?: ""
        findViewById<TextView>(ViewIds.rightTextView).text = item.values?.home ?: ""
        (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = if (isFirst) 0 else ScreenMetrics.dpToPx(14)
    }
}
