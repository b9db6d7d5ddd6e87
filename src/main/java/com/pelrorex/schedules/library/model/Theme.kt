/*
 * Names the selectable color themes and resolves each to a color int, a highlight tint and a
 * display label. Fixed themes read app color and string resources; default follows the favorite
 * team, using its color and name when one is set and falling back to blue and a generic label
 * otherwise.
 */
package com.pelrorex.schedules.library.model

import androidx.core.graphics.ColorUtils

import androidx.core.content.ContextCompat
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R

enum class Theme {

    black,
    red,
    green,
    orange,
    brown,
    pink,
    purple,
    teal,
    gold,
    blue,

    default;

    /**
     * Only consulted for non-default themes; color handles default itself, so the 0 here is never
     * passed to getColor.
     */
    private val colorRes: Int
        get() {
            return when (this) {
                black -> R.color.theme_black
                red -> R.color.theme_red
                blue -> R.color.theme_blue
                green -> R.color.theme_green
                orange -> R.color.theme_orange
                brown -> R.color.theme_brown
                pink -> R.color.theme_pink
                purple -> R.color.theme_purple
                teal -> R.color.theme_teal
                gold -> R.color.theme_gold
                default -> 0  // default takes its color from the favorite team
            }
        }

    fun colorWithAlpha(percent: Int): Int {
        // ScreenMetrics turns the percent into an alpha value, which replaces only the alpha of
        // the resolved color.
        return ColorUtils.setAlphaComponent(color, ScreenMetrics.instance.percentToAlpha(percent))
    }

    val color: Int get() {
        return when (this) {
            default -> {
                val team = Sports.instance.favoriteTeam
                team?.colorInt ?: ContextCompat.getColor(SportsApp.application, R.color.theme_blue)
            }
            else -> ContextCompat.getColor(SportsApp.application, colorRes)
        }
    }

    fun getColorHighlight(): Int {
        // Pink and gold get a 15 percent tint, every other theme 10.
        return colorWithAlpha(if (isLight()) 15 else 10)
    }

    val label: String get() {
        return when (this) {
            black -> Util.getString(R.string.black)
            red -> Util.getString(R.string.red)
            blue -> Util.getString(R.string.blue)
            green -> Util.getString(R.string.green)
            orange -> Util.getString(R.string.orange)
            brown -> Util.getString(R.string.brown)
            pink -> Util.getString(R.string.pink)
            purple -> Util.getString(R.string.purple)
            teal -> Util.getString(R.string.teal)
            gold -> Util.getString(R.string.gold)
            default -> Sports.instance.favoriteTeam?.name ?: Util.getString(R.string.color_default)
        }
    }

    fun isLight(): Boolean {
        // Exactly pink and gold count as light; default is never light, whatever the team color.
        return this == pink || this == gold
    }
}
