/*
 * Binds one player row of a multi-stat table from a StatItemHolder. It hides the number cell and
 * writes the name, followed by the position in smaller tinted text, into the name cell. It copies
 * the stats into the layout's text cells from the third child on. When the hidden-features setting
 * is on, it also loads a player picture into the name cell as a compound drawable.
 */
package com.pelrorex.schedules.library.ui.stats

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.loadCompoundDrawable
import com.pelrorex.schedules.library.helpers.setColorToEnd
import com.pelrorex.schedules.library.helpers.setSizeToEnd
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class MultiStatsRowView : FrameLayout {
    companion object {
        /**
         * Picture height in pixels for 34dp, computed once and shared by all rows.
         */
        private val logoSize = ScreenMetrics.dpToPxFloat(34f)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    @SuppressLint("SetTextI18n")
    internal fun bindItem(item: StatItemHolder) {
        val numberCell = findViewById<AppCompatTextView>(ViewIds.numberCell)
        numberCell.visibility = View.GONE

        // The holder must carry an item; a null here throws through !!.
        val data = item.item!!

        val str = SpannableString("${data.name}  ${data.position}")
        // Name and position are joined by two spaces, and styling starts at name.length + 1, the
        // second space. For "Ann  QB", indices 4 to 6 (" QB") are shrunk to 80% and recoloured.
        str.setSizeToEnd(.8f, data.name.length + 1)
        str.setColorToEnd(if (Sports.isDarkTheme()) R.color.game_record_dark else R.color.game_record_light, data.name.length + 1)
        val nameCell = findViewById<AppCompatTextView>(ViewIds.nameCell)
        nameCell.text = str

        val layout = findViewById<LinearLayout>(ViewIds.layout)

        var labelIndex = 0
        // Stat i goes to child i+2, stopping at the shorter of the stats list and the cells after
        // the first two. Extra cells keep their old text.
        for (pos in 0 until Math.min(layout.childCount - 2, data.stats.size)) {
            val labelCell = layout.getChildAt(pos + 2) as? TextView
            labelCell?.text = data.stats[labelIndex]
            labelIndex += 1
        }

        if (Settings.get.showHiddenFeatures) {
            val url = Sports.getPlayerPicUrl(data.externalId)
            if (url != null) {
                // Width is url.second times the picture size, so second = 1.5 gives 1.5 ×
                // logoSize; the height is always logoSize.
                findViewById<AppCompatTextView>(ViewIds.nameCell).loadCompoundDrawable(url.first, (url.second * logoSize).toInt(), logoSize.toInt())
            }
        }
    }

}
