/*
 * Fills one header row of a multi-stat table from a list of labels. The number cell is hidden, the
 * first label goes into the name cell, and the remaining labels fill the text cells of a linear
 * layout, starting at its third child. MultiStatsList's adapter calls bindItem when a
 * MultiStatsHeaderRow view is paired with a MultiStatsHeaderItem.
 */
package com.pelrorex.schedules.library.ui.stats

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds

class MultiStatsHeaderRow : FrameLayout {

    companion object {

    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    @SuppressLint("SetTextI18n")
    fun bindItem(item: MultiStatsHeaderItem) {
        val numberCell = findViewById<AppCompatTextView>(ViewIds.numberCell)
        numberCell.visibility = View.GONE
        // An empty label list changes nothing except hiding the number cell.
        if (item.labels.isNotEmpty()) {
            val values = item.labels

            val nameCell = findViewById<AppCompatTextView>(ViewIds.nameCell)
            // Only a first label exactly equal to "All" is replaced by "Leaders"; any other first
            // label is shown as it is.
            nameCell.text = if (values[0] == "All") "Leaders" else values[0]

            val layout = findViewById<LinearLayout>(ViewIds.layout)
            var labelIndex = 0
            // The first two layout children are skipped, and label i+1 goes to child i+2, stopping
            // when cells or labels run out; with 5 children and 4 labels, children 2 to 4 get
            // labels 1 to 3. A child that is not a TextView is skipped but still uses up its
            // label.
            for (pos in 0 until Math.min(layout.childCount - 2, values.size - 1)) {
                val labelCell = layout.getChildAt(pos + 2) as? TextView
                labelCell?.text = values[labelIndex + 1]
                labelIndex += 1
            }
        }
    }
}
