/*
 * Row for one team with its name, a favorite toggle, an alarm button and, optionally, its logo.
 * The caller supplies both click listeners. setFavorite can redraw the favorite icon on its own
 * after a toggle, without binding the row again.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.getHasAlarm
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class TeamFavoriteView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Logo edge in pixels, 22 dp converted; used as the bounds of the logo drawable.
     */
    val logoSize = ScreenMetrics.dpToPx(22)

    fun bind(team: Team, favoriteClickListener: OnClickListener, alarmClickListener: OnClickListener) {
        findViewById<AppCompatTextView>(ViewIds.textView).text = team.fullName

        setFavorite(team.isFavorite)

        findViewById<AppCompatImageView>(ViewIds.favoriteView).setOnClickListener(favoriteClickListener)

        findViewById<AppCompatImageView>(ViewIds.alarmView).visibility = View.VISIBLE
        // The alarm-on icon takes precedence over the theme; without an alarm, the dark or light
        // variant follows the current theme.
        findViewById<AppCompatImageView>(ViewIds.alarmView).setImageDrawable(
            AppCompatResources.getDrawable(context,
                when {
                 team.getHasAlarm() -> R.drawable.alarm_on_menu
                 Sports.isDarkTheme() -> R.drawable.alarm_dark_menu
                 else               -> R.drawable.alarm_light_menu
                }
            )
        )
        findViewById<AppCompatImageView>(ViewIds.alarmView).setOnClickListener(alarmClickListener)

        // With logos turned off, the name's drawables are left untouched.
        if (Settings.get.showLogos) {
            val drawable = team.getLogoDrawable()

            // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set
            // first; a null logo leaves the name without a left drawable.
            drawable?.setBounds(0, 0, logoSize, logoSize)
            findViewById<AppCompatTextView>(ViewIds.textView).setCompoundDrawables(drawable, null, null, null)
        }
    }

    fun setFavorite(favorite: Boolean) {
        findViewById<AppCompatImageView>(ViewIds.favoriteView).setImageDrawable(
            AppCompatResources.getDrawable(context,
                when {
                    favorite -> R.drawable.favorite_selected
                    Sports.isDarkTheme() -> R.drawable.favorite_dark
                    else -> R.drawable.favorite_light
                }
            ))
    }

}
