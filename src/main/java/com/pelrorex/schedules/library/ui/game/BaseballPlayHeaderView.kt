/*
 * Fills a header row for one inning: the long inning text on the left and, on the right, the
 * inning's team shown as its logo or, failing that, its short name.
 */
package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.baseball.Inning

class BaseballPlayHeaderView: FrameLayout {
    constructor(context: Context) : super(context)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)
    fun setInning(inning: Inning) {
        findViewById<AppCompatTextView>(ViewIds.leftTextView).text = inning.displayLong
        findViewById<AppCompatTextView>(ViewIds.rightTextView).text = inning.team?.shortName ?: ""


        // Stays null when logos are off in Settings or the team or its drawable is missing; the
        // short name then shows, and the old image is hidden rather than cleared.
        var logo: Drawable? = null
        if (Settings.get.showLogos) {
            logo = inning.team?.logoDrawable
        }

        if (logo != null)
            findViewById<AppCompatImageView>(ViewIds.logoView).setImageDrawable(logo)

        findViewById<AppCompatTextView>(ViewIds.rightTextView).visibility = if (logo != null) View.GONE else View.VISIBLE
        findViewById<AppCompatImageView>(ViewIds.logoView).visibility = if (logo != null) View.VISIBLE else View.GONE

    }
}
