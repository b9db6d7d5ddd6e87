package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.model.LinescoreColumn

/**
 * One cell of the linescore table. The label column (team names) is aligned to the start, the
 * period and total columns are centred, and bold columns (the totals) are set in bold.
 */
class LinescoreCell : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun bind(value: String?, column: LinescoreColumn) {
        text = value ?: ""
        // Label cells start-align the team names, and every period and total cell is centred.
        gravity = if (column.isLabel) Gravity.START or Gravity.CENTER_VERTICAL else Gravity.CENTER
        // Both branches set a style, so a bold cell turns normal when it is rebound to another
        // column. The null typeface means the default family.
        setTypeface(null, if (column.isBold) Typeface.BOLD else Typeface.NORMAL)
    }
}
