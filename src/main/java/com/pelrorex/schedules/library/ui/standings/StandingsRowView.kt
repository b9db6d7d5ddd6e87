/*
 * Binds one team line of a standings table: a rank, the team name with logo and favorite icons,
 * and a variable number of value cells after them. Value cells are reused or inflated on each
 * bind, and extra ones are dropped. Every bind resets the text, icons, background, click listener
 * and rank visibility, so a reused view keeps nothing from its previous row.
 */
package com.pelrorex.schedules.library.ui.standings

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.inflateAndAdd
import com.pelrorex.schedules.library.helpers.themedColor
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.StandingsRow
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class StandingsRowView : LinearLayout {
    /**
     * The playoff and highlight colors are chosen from dark and light resource pairs when the view
     * is created.
     */
    private val playoffBackground = themedColor(R.color.playoff_background_dark, R.color.playoff_background_light)
    private val highlightBackground = themedColor(R.color.blue_highlight_background_dark, R.color.blue_highlight_background_light)

    /**
     * Icon sizes in pixels, converted once from 15 dp and 14 dp.
     */
    private val logoSize: Int = ScreenMetrics.instance.dpToPx(15)
    private val favoriteSize: Int = ScreenMetrics.instance.dpToPx(14)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    // The rank and label cells come first; value cells start after them.
    private val valueOffset = 2

    private fun cellAt(index: Int): TextView = getChildAt(index) as? TextView
            ?: LayoutInflater.from(context).inflateAndAdd<TextView>(R.layout.view_standings_cell, this)

    fun bindRow(row: StandingsRow, showRank: Boolean, highlighted: Boolean) {
        // A missing rank becomes 0, which leaves the rank text empty and rules out the playoff
        // background.
        val rank = row.rank ?: 0
        val labelCell = findViewById<AppCompatTextView>(ViewIds.labelCell)
        val team = row.team
        labelCell.text = team?.nameModified ?: ""

        val rankCell = findViewById<AppCompatTextView>(ViewIds.rankCell)
        rankCell.text = if (rank > 0) "${row.rank}." else ""
        val values = row.values ?: emptyList()
        for (i in 0..(values.size - 1)) {
            cellAt(i + valueOffset).text = values[i]
        }
        // Trims children beyond the value cells; for example, with six children and three values,
        // five are kept and one is removed.
        if (childCount > values.size + valueOffset) {
            removeViews(values.size + valueOffset, childCount - (values.size + valueOffset))
        }
        val logo: Drawable? = if (Settings.get.showLogos) team?.logoDrawable
        else null
        val favorite: Drawable? = if (team?.isFavorite == true) AppCompatResources.getDrawable(context, R.drawable.favorite_selected)
        else null
        // setCompoundDrawables draws with each drawable's own bounds, so the sizes must be set
        // before the call.
        logo?.bounds = Rect(0, 0, logoSize, logoSize)
        favorite?.bounds = Rect(0, 0, favoriteSize, favoriteSize)
        labelCell.setCompoundDrawables(logo, null, favorite, null)
        // The highlight color takes precedence over the playoff color, which applies to any row
        // with a positive rank.
        when {
            highlighted -> setBackgroundColor(highlightBackground)
            rank > 0 -> setBackgroundColor(playoffBackground)
            else -> setBackgroundColor(Color.TRANSPARENT)
        }
        // With no team the listener is cleared, so a rebound view does not keep opening a previous
        // team.
        team?.let {
            setOnClickListener(TeamClickListener(it, this))
        } ?: setOnClickListener(null)

        rankCell.visibility = if (showRank) View.VISIBLE else View.GONE
    }
}
