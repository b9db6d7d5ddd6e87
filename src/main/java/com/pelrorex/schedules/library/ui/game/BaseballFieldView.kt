/*
 * A LinearLayout that, once inflated, loads theme-matched drawables for the field and its three
 * bases and shrinks the two status texts on narrow screens.
 */
package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class BaseballFieldView: LinearLayout {
    constructor(context: Context) : super(context)

    /**
     * JvmOverloads also produces the two-argument constructor that the layout inflater calls.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    /**
     * Children only exist once inflation finishes, so lookups happen here; the theme is read once,
     * so a later theme change needs a fresh inflation.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<AppCompatImageView>(ViewIds.fieldImage).setImageDrawable(AppCompatResources.getDrawable(context,
            if (Sports.instance.isDarkTheme()) R.drawable.baseball_field_dark else R.drawable.baseball_field_light
        ))
        findViewById<AppCompatImageView>(ViewIds.firstBase).setImageDrawable(AppCompatResources.getDrawable(context,
        if (Sports.instance.isDarkTheme()) R.drawable.baseball_field_1 else R.drawable.baseball_field_1_light
        ))
        findViewById<AppCompatImageView>(ViewIds.secondBase).setImageDrawable(AppCompatResources.getDrawable(context,
            if (Sports.instance.isDarkTheme()) R.drawable.baseball_field_2 else R.drawable.baseball_field_2_light
        ))
        findViewById<AppCompatImageView>(ViewIds.thirdBase).setImageDrawable(AppCompatResources.getDrawable(context,
            if (Sports.instance.isDarkTheme()) R.drawable.baseball_field_3 else R.drawable.baseball_field_3_light
        ))

        // At a screen width of 800 or less the top status drops to 13sp and the bottom one to
        // 12sp; wider screens keep the sizes from the layout.
        if (ScreenMetrics.instance.screenWidth <= 800) {
            findViewById<AppCompatTextView>(ViewIds.fieldTopStatus).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            findViewById<AppCompatTextView>(ViewIds.fieldBottomStatus).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
    }
}
