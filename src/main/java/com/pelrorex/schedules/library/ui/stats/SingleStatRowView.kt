/*
 * Shows a single ranked stat row with a number cell, a stat-value cell and a label cell naming a
 * player or team. bindStat and bindTopStat fill the number and value, then share bindPlayerOrTeam
 * for the label. bindTopStatWithClick adds a double-click that opens the stat detail screen.
 * bindLabeledStat shows a plain label and value pair in a lighter typeface with fixed text sizes.
 * Cells are looked up by id on every call, so the inflated layout must contain the number, stat
 * and label ids.
 */
package com.pelrorex.schedules.library.ui.stats

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.setDoubleClickListener
import com.pelrorex.schedules.library.helpers.updateLeftDrawable
import com.pelrorex.schedules.library.helpers.updateRightDrawable
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.stats.StatRow
import com.pelrorex.schedules.library.model.stats.TopStat
import com.pelrorex.schedules.library.ui.activities.StatDetailActivity
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class SingleStatRowView : LinearLayout {

    /**
     * Team logo edge in pixels for 14dp, drawn beside the label.
     */
    private val logoSize = ScreenMetrics.dpToPx(14)
    private val photoSize = ScreenMetrics.dpToPxFloat(34f)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    @SuppressLint("SetTextI18n")
    fun bindStat(row: StatRow, statIndex: Int, number: Int) {
        val numberCell = findViewById<AppCompatTextView>(ViewIds.numberCell)
        // bindStat adds a trailing period, so 3 shows as "3.". bindTopStat shows the rank without
        // one.
        numberCell.text = "$number."

        val statCell = findViewById<AppCompatTextView>(ViewIds.statCell)
        // A null values list shows empty text, but a statIndex outside the list still throws.
        statCell.text = row.values?.get(statIndex) ?: ""

        bindPlayerOrTeam(row)
    }

    @SuppressLint("SetTextI18n")
    fun bindTopStat(topStat: TopStat) {
        val numberCell = findViewById<AppCompatTextView>(ViewIds.numberCell)
        numberCell.text = topStat.rank.toString()

        val statCell = findViewById<AppCompatTextView>(ViewIds.statCell)
        statCell.text = topStat.row.values?.get(topStat.statIndex) ?: ""

        bindPlayerOrTeam(topStat.row)
    }

    fun bindTopStatWithClick(row: TopStat, category: String) {
        bindTopStat(row)

        // Only a double click opens the detail screen, using this row's category and stat index.
        setDoubleClickListener(View.OnClickListener {
            StatDetailActivity.start(category, row.statIndex, context)
        })
    }

    fun bindLabeledStat(label: String, value: String, number: Int) {
        val numberCell = findViewById<AppCompatTextView>(ViewIds.numberCell)
        // A zero or negative number leaves the number cell blank.
        numberCell.text = if (number > 0) "$number" else ""

        val statCell = findViewById<AppCompatTextView>(ViewIds.statCell)
        statCell.text = value

        val labelCell = findViewById<AppCompatTextView>(ViewIds.labelCell)
        labelCell.text = label
        // The typeface and the sizes below are never reset by the other bind methods, so a row
        // reused for them keeps these settings.
        labelCell.typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)

        findViewById<AppCompatTextView>(ViewIds.labelCell).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<AppCompatTextView>(ViewIds.statCell).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<AppCompatTextView>(ViewIds.numberCell).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
    }

    private fun bindPlayerOrTeam(row: StatRow) {
        // A player takes precedence over a team. When both are null, the label cell keeps whatever
        // it showed before.
        if (row.player != null) {
            val labelCell = findViewById<AppCompatTextView>(ViewIds.labelCell)
            labelCell.text = row.player.labelForTable

            if (Settings.get.showLogos) {
                // setCompoundDrawables replaces all four drawables, so any right-side favourite
                // icon from an earlier team binding is cleared. A player without a team gets no
                // logo.
                labelCell.setCompoundDrawables(row.player.team?.logoDrawableWithSize(logoSize), null, null, null)
            }
        } else if (row.team != null) {
            val labelCell = findViewById<AppCompatTextView>(ViewIds.labelCell)
            labelCell.text = row.team!!.name

            if (Settings.get.showLogos) {
                labelCell.updateLeftDrawable(row.team!!.logoDrawableWithSize(logoSize), force = true)
            }

            // The right drawable is set every time, so a team that is not a favourite clears the
            // icon left on a reused row.
            val favicon = if (row.team!!.isFavorite) AppCompatResources.getDrawable(context, R.drawable.favorite_list) else null
            labelCell.updateRightDrawable(favicon, force = true)
        }
    }

}
