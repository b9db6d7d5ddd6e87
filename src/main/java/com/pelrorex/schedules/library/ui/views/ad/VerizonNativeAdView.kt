/*
 * A FrameLayout whose three constructors differ only in which FrameLayout constructor they chain
 * to. Each constructor then makes the same three themedColor calls, for the team, bottom status
 * and channel dark/light color pairs.
 */
package com.pelrorex.schedules.library.ui.views.ad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.pelrorex.schedules.library.helpers.themedColor
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class VerizonNativeAdView : FrameLayout {
    /**
     * Path for views created in code, with no attributes.
     */
    constructor(context: Context) : super(context) {
        themedColor(dark = R.color.game_team_dark, light = R.color.game_team_light)
        themedColor(dark = R.color.game_status_bottom_dark, light = R.color.game_status_bottom_light)
        themedColor(dark = R.color.game_channel_dark, light = R.color.game_channel_light)
    }
    /**
     * Path for inflation from XML with attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        themedColor(dark = R.color.game_team_dark, light = R.color.game_team_light)
        themedColor(dark = R.color.game_status_bottom_dark, light = R.color.game_status_bottom_light)
        themedColor(dark = R.color.game_channel_dark, light = R.color.game_channel_light)
    }
    /**
     * Path for inflation with attributes and a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        themedColor(dark = R.color.game_team_dark, light = R.color.game_team_light)
        themedColor(dark = R.color.game_status_bottom_dark, light = R.color.game_status_bottom_light)
        themedColor(dark = R.color.game_channel_dark, light = R.color.game_channel_light)
    }
}
