/*
 * Binds one regular comparison row: the label, the away and home values with "-" for missing ones,
 * a triangle marking the side with the advantage, and a pair of bars sized from the percentages.
 * Both label colors are resolved once when the view is built, and isSecondaryRow chooses between
 * them on each bind.
 */
package com.pelrorex.schedules.library.ui.stats.comparison

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.themedColor
import com.pelrorex.schedules.library.model.ComparisonRow
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class ComparisonRowView : FrameLayout {

    /**
     * Given dark and light resources; computed once per view and reused by every bind.
     */
    private val primaryTextColor = themedColor(R.color.table_row_text_dark, R.color.table_row_text_light)
    private val secondaryTextColor = themedColor(R.color.table_row_text_grey_dark, R.color.table_row_text_grey_light)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun bind(item: ComparisonRow) {
        findViewById<TextView>(ViewIds.centerTextView).text = item.label ?: ""
        findViewById<TextView>(ViewIds.leftTextView).text = item.values?.away ?: "-"
        findViewById<TextView>(ViewIds.rightTextView).text = item.values?.home ?: "-"
        // A null homeAdvantage hides both triangles. False shows only the left (away) triangle,
        // and true shows only the right (home) one.
        findViewById<ImageView>(ViewIds.leftTriangleImage).visibility = if (item.homeAdvantage == false) View.VISIBLE else View.GONE
        findViewById<ImageView>(ViewIds.rightTriangleImage).visibility = if (item.homeAdvantage == true) View.VISIBLE else View.GONE
        // Each side has a bar that gets the percent as its weight and a spacer that gets 1 minus
        // it. For example, away 0.7 gives the bar 0.7 and the spacer 0.3, so the bar takes 70% of
        // the space they share. This only works if the values are fractions from 0 to 1.
        item.percents?.let {
            // Bar widths on each side follow the away/home percentages
            val awayPercent = it.away
            val borderLeftParams = findViewById<View>(ViewIds.borderLeft).layoutParams as LinearLayout.LayoutParams
            borderLeftParams.weight = awayPercent
            // Assigning layoutParams back causes a new layout, so the changed weight takes effect.
            findViewById<View>(ViewIds.borderLeft).layoutParams = borderLeftParams
            val spaceLeftParams = findViewById<View>(ViewIds.spaceLeft).layoutParams as LinearLayout.LayoutParams
            spaceLeftParams.weight = 1 - awayPercent
            findViewById<View>(ViewIds.spaceLeft).layoutParams = spaceLeftParams
            val homePercent = it.home
            val borderRightParams = findViewById<View>(ViewIds.borderRight).layoutParams as LinearLayout.LayoutParams
            borderRightParams.weight = homePercent
            findViewById<View>(ViewIds.borderRight).layoutParams = borderRightParams
            val spaceRightParams = findViewById<View>(ViewIds.spaceRight).layoutParams as LinearLayout.LayoutParams
            spaceRightParams.weight = 1 - homePercent
            findViewById<View>(ViewIds.spaceRight).layoutParams = spaceRightParams
            findViewById<LinearLayout>(ViewIds.borderLayout).visibility = View.VISIBLE
        } ?: run {
            findViewById<LinearLayout>(ViewIds.borderLayout).visibility = View.INVISIBLE
        }

        findViewById<TextView>(ViewIds.centerTextView).setTextColor(if (item.isSecondaryRow) secondaryTextColor else primaryTextColor)
    }
}
