/*
 * Frame layout that shows a single week label in its time text view.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class TeamByeView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)


    fun setWeek(week: Int) {
        // Joins the localized week word and the number with a space, so week 7 gives the week
        // string followed by " 7".
        val weekText = resources.getString(R.string.week) + " " + week

        findViewById<AppCompatTextView>(ViewIds.timeTextView).text = weekText
    }
}
