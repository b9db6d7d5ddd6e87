/*
 * Builds new state-list background drawables for menu rows and game rows. Their theme colors are
 * looked up lazily and cached in private fields. A zero field means the color has not been looked
 * up yet, so each builder fills it on first use from the dark-theme flag and the settings theme.
 * resetCache sets every cached color back to zero, and a new color after a theme change shows only
 * once it has run. Each call returns a new drawable, so no two views share one instance.
 */
package com.pelrorex.schedules.library.utils

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import androidx.core.content.ContextCompat
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.scores.football.schedule.buffalo.bills.R

object ListItemDrawables {

    /**
     * Returns the object itself, for callers that use singleton-style access.
     */
    val instance get() = this

    /**
     * Zero doubles as the not-yet-looked-up marker, so a color that really is 0 would be looked up
     * again on every call.
     */
    private var itemBackgroundColor: Int = 0
    private var pressedColor: Int = 0
    private var selectedColor: Int = 0

    /**
     * Unselected variant, which highlights on state_selected.
     */
    val menuItemDrawable: Drawable
        get() = getMenuItemDrawable(false)

    private var menuBackgroundColor: Int = 0
    private var menuHighlightColor: Int = 0

    fun resetCache() {
        itemBackgroundColor = 0
        pressedColor = 0
        selectedColor = 0
        menuBackgroundColor = 0
        menuHighlightColor = 0
    }

    fun getMenuItemDrawable(selected: Boolean): Drawable {
        // A selected menu row highlights on state_checked, any other on state_selected, so one
        // builder serves both checkable and selectable rows.
        val colorStatePressed = if (selected) android.R.attr.state_checked else android.R.attr.state_selected

        if (ListItemDrawables.menuBackgroundColor == 0) {
            ListItemDrawables.menuBackgroundColor = ContextCompat.getColor(SportsApp.application, if (Sports.isDarkTheme) R.color.menu_item_background_dark else R.color.white)
        }
        if (ListItemDrawables.menuHighlightColor == 0) {
            ListItemDrawables.menuHighlightColor = Settings.get.theme.colorWithAlpha(if (Sports.isDarkTheme) 31 else 13)
        }

        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(colorStatePressed), ColorDrawable(ListItemDrawables.menuHighlightColor))
        // An explicit catch-all background is added only when Util.isLollipop() is false.
        // Otherwise only the highlight state has an entry.
        if (!Util.isLollipop()) {
            drawable.addState(intArrayOf(), ColorDrawable(ListItemDrawables.menuBackgroundColor))
        }

        return drawable
    }

    /**
     * StateListDrawable uses the first entry whose states match. The selected entry is therefore
     * added first, so it wins over the ripple, pressed and default entries.
     */
    fun getGameItemDrawable(selected: Boolean): Drawable {
        if (ListItemDrawables.itemBackgroundColor == 0) {
            ListItemDrawables.itemBackgroundColor = ContextCompat.getColor(SportsApp.application, if (Sports.isDarkTheme) R.color.game_item_background_dark else R.color.white)
        }
        if (ListItemDrawables.pressedColor == 0) {
            ListItemDrawables.pressedColor = Settings.get.theme.colorWithAlpha(if (Sports.isDarkTheme) 19 else 7)
        }
        if (ListItemDrawables.selectedColor == 0) {
            ListItemDrawables.selectedColor = Settings.get.theme.colorWithAlpha(if (Sports.isDarkTheme) 19 else 7)
        }
        val drawable = StateListDrawable()
        if (selected) {
            drawable.addState(intArrayOf(android.R.attr.state_selected), ColorDrawable(ListItemDrawables.selectedColor))
        }
        if (Util.isLollipop()) {
            // Use a ripple where supported
            drawable.addState(intArrayOf(), RippleDrawable(ColorStateList.valueOf(ListItemDrawables.pressedColor), ColorDrawable(ListItemDrawables.itemBackgroundColor), null))
        } else {
            // The pressed entry must come before the empty state set, because an empty set matches
            // every state and would otherwise always win.
            drawable.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(ListItemDrawables.pressedColor))
            drawable.addState(intArrayOf(), ColorDrawable(ListItemDrawables.itemBackgroundColor))
        }

        return drawable
    }
}
