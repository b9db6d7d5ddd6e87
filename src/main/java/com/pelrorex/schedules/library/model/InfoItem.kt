/*
 * Describes hint overlays that are shown on top of a SportsActivity in the order of the items
 * list. Each entry has a gravity, plus a text resource and a top offset that change with
 * Settings.get.showLogos. The companion takes the hint after the one stored in
 * Settings.get.infoItem and shows it through Util.runOnUi if the caller allows it. Showing a hint
 * stores it there, so the next lookup moves past it.
 */
package com.pelrorex.schedules.library.model

import android.view.Gravity
import android.view.LayoutInflater

import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.SportsActivity
import com.pelrorex.schedules.library.ui.views.InfoView
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R

enum class InfoItem(val gravity: Int) {
    GameTeam(Gravity.END);
    
    val textRes:Int
    get() {
        return when(this) {
            GameTeam -> {
                if (Settings.get.showLogos)
                    R.string.info_nux_team_logo
                else
                    R.string.info_nux_team
            }
        }
    }

    val topOffset:Int
    get() {
        return when(this) {
            // Example: with logos on the offset is 108, otherwise 74.
            GameTeam -> if (Settings.get.showLogos) 108 else 74
        }
    }

    val sideOffset:Int
        get() {
            return when(this) {
                GameTeam -> 32
            }
        }

    companion object {

        private val items = listOf(GameTeam)

        /**
         * With nothing stored, the first entry is next, and the last entry gives null. With only
         * GameTeam in the list: nothing stored gives GameTeam, and GameTeam stored gives null, so
         * the hint is offered until it has been shown once.
         */
        private val nextItem: InfoItem?
                get() {
                    val current = Settings.get.infoItem ?: return items.first()
                    return when (current) {
                        items.last() -> null
                        else -> {
                            val index = items.indexOf(current)

                            // The bounds check also gives null for a stored item missing from
                            // items (index -1).
                            if (index > -1 && index < items.count() - 1) {
                                items[index + 1]
                            } else {
                                null
                            }
                        }
                    }
                }

        fun showInfo(info: InfoItem, activity: SportsActivity) {
            // With no coordinatorLayout nothing is shown and nothing is recorded.
            activity.coordinatorLayout?.also {
                // Inflated with attachToRoot false and then added explicitly, so the result is the
                // InfoView itself and the cast holds.
                val view = LayoutInflater.from(activity).inflate(R.layout.view_info, it, false) as InfoView
                it.addView(view)
                view.showInfo(info)

                // Storing the item is what advances nextItem on later calls.
                Settings.get.infoItem = info
                Settings.save()
            }
        }

        /**
         * Display the next info view if needed based on what is allowed
         */
        fun showIfNeeded(checkItems: List<InfoItem>, activity: SportsActivity) {
            if (!Util.isInfoDisabled()) {
                nextItem?.also {
                    // If checkItems lacks the next item, nothing is shown or stored, so a later
                    // screen that lists it can still show it.
                    if (checkItems.contains(it))
                        // Util.runOnUi gets 6000 for MainActivity and 3000 for any other activity.
                        Util.runOnUi(activity, object : HandIntf {
                            override fun handle() {
                                showInfo(it, activity)
                            }
                        }, if (activity is MainActivity) 6000 else 3000)
                }
            }
        }
    }
}
