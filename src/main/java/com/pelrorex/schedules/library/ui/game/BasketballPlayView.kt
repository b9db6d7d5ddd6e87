/*
 * A frame layout with no children of its own in this code, whose three constructors each paint the
 * background with the dark or light score background color. The view gets that color whether it is
 * built in code or inflated from XML with or without a style.
 */
package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.pelrorex.schedules.library.helpers.themedColor
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class BasketballPlayView : FrameLayout {

    /**
     * All three constructors repeat the same call, so a color change must be made in each of them.
     */
    constructor(context: Context) : super(context) {
        setBackgroundColor(themedColor(R.color.score_background_dark, R.color.score_background_light))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setBackgroundColor(themedColor(R.color.score_background_dark, R.color.score_background_light))
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setBackgroundColor(themedColor(R.color.score_background_dark, R.color.score_background_light))
    }
}
