/*
 * Turns a row of child views into a single-choice toggle group. After inflation, each ToggleView
 * child gets a click handler that records the clicked id, notifies the listener and restyles.
 * Other children get a faint flat theme-colored background. updateStyles colors every TextView
 * child by comparing its id with selectedId. The first and last children get left and right shaped
 * drawables, and children in between get a plain color. setSelection can replace the selection and
 * the listener at any time.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.pelrorex.schedules.library.helpers.themedColor
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.ToggleView
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class ToggleLayout : LinearLayout {
    private val selectedColor = Settings.get.theme.color
    private val unselectedColor = themedColor(
            dark = R.color.toggle_background_dark,
            light = R.color.toggle_background_light
    )

    /**
     * These are percentages; they are converted to 0-255 alpha by percentToAlpha before use.
     */
    private val selectedAlpha = 50
    private val unselectedAlpha = 25
    /**
     * Holds a child view id, not an index. 0 is the value used when there are no children.
     */
    private var selectedId = 0

    private var listener: ToggleSelectionListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Non-toggle children get the theme color at the unselected alpha, applied once here and
        // never restyled.
        val toggleBackground = Settings.get.theme.colorWithAlpha(unselectedAlpha)

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is ToggleView) {
                // The id is stored before the listener runs, and the listener runs before
                // updateStyles, so restyling happens last.
                getChildAt(i).setOnClickListener { v ->
                    selectedId = v.id
                    listener?.onSelected(v as ToggleView)
                    updateStyles()
                }
            } else {
                child.setBackgroundColor(toggleBackground)
            }
        }

        // The first child becomes the default selection; getChildAt returns null on an empty
        // layout, giving 0.
        selectedId = getChildAt(0)?.id ?: 0

        updateStyles()
    }

    // Sets the selected toggle id and the listener notified on selection, then restyles the row
    fun setSelection(selectedId: Int, listener: ToggleSelectionListener) {
        this.listener = listener
        this.selectedId = selectedId
        updateStyles()
    }

    private fun updateStyles() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is TextView) {
                val color = if (selectedId == child.id) selectedColor else unselectedColor
                val alpha = ScreenMetrics.instance.percentToAlpha(
                        if (selectedId == child.id) selectedAlpha else unselectedAlpha)

                // i == 0 is tested first, so a single child gets only the left drawable.
                when {
                    i == 0 -> {
                        val drawable = ContextCompat.getDrawable(context, R.drawable.background_toggle_left)
                        // MULTIPLY tints the shaped drawable with the chosen color. The alpha is
                        // then set on the drawable itself.
                        drawable?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
                        drawable?.alpha = alpha
                        child.background = drawable
                    }
                    i == childCount - 1 -> {
                        val drawable = ContextCompat.getDrawable(context, R.drawable.background_toggle_right)

                        drawable?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
                        drawable?.alpha = alpha
                        child.background = drawable
                    }
                    else -> {
                        // Middle children have no shaped drawable, so the alpha is merged into the
                        // color value itself.
                        child.setBackgroundColor(ColorUtils.setAlphaComponent(color, alpha))
                    }
                }
            }
        }
    }
}
