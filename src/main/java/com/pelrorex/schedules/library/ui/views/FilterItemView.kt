/*
 * Renders one row of a filter list: a label, an optional team logo and favorite marker drawn as
 * compound drawables, and a checkmark on a highlighted background when the row is selected.
 * bindItem works from a GameFilterActivity.FilterOption and looks the team up by id only for team
 * filters. bindTeam takes a Team directly. Both set the selection state and then either draw or
 * clear the drawables.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.ui.activities.GameFilterActivity
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class FilterItemView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    lateinit var item: GameFilterActivity.FilterOption
        private set

    /**
     * These getters search the child views on every access, so the inflated content must already
     * contain these ids before any bind call.
     */
    private val textView: AppCompatTextView get() = findViewById(ViewIds.textView)
    private val checkmark: AppCompatImageView get() = findViewById(ViewIds.checkmark)

    fun bindItem(item: GameFilterActivity.FilterOption) {
        this.item = item
        textView.text = item.label
        setSelectedState(item.selected)

        (if (item.filter.isTeam) Sports.instance.teamsById.get(item.filter.value) else null)?.let {
            updateLogos(it)
        } ?: run {
            textView.setCompoundDrawables(null, null, null, null)
        }
    }

    fun bindTeam(team: Team, selected: Boolean) {
        // The label follows the long-names setting: fullName when it is on, name otherwise.
        textView.text = if (Settings.get.showLongTeamNames) team.fullName else team.name
        setSelectedState(selected)
        updateLogos(team)
    }

    fun updateLogos(team: Team) {
        // setCompoundDrawables draws nothing without bounds, so they are set here: an 18dp square
        // for the logo and 11 by 13 dp for the favorite marker; either drawable is null when its
        // setting or flag is off.
        val logo = if (!Settings.get.showLogos) null else team.getLogoDrawable().apply {
            this?.setBounds(0, 0, ScreenMetrics.instance.dpToPx(18), ScreenMetrics.instance.dpToPx(18))
        }
        val favorite = if (!team.isFavorite) null else AppCompatResources.getDrawable(context, R.drawable.favorite_list).apply {
            this?.setBounds(0, 0, ScreenMetrics.instance.dpToPx(11), ScreenMetrics.instance.dpToPx(13))
        }
        textView.setCompoundDrawables(logo, null, favorite, null)
    }

    private fun setSelectedState(selected: Boolean) {
        if (selected) {
            setBackgroundColor(Settings.get.theme.getColorHighlight())
            checkmark.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.checkmark))
            checkmark.visibility = View.VISIBLE
        } else {
            checkmark.visibility = View.GONE
            // Color 0 is fully transparent, which removes the selection highlight.
            setBackgroundColor(0)
        }
    }
}
