package com.pelrorex.schedules.library.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.PlayerStatRow
import com.pelrorex.schedules.library.model.stats.StatRow

/**
 * Fixed label cell of a data row in a scrolling stats table: the player, or else the team, the
 * row's values belong to.
 */
class StatsScrollingLabelRowView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun bindPlayerRow(row: PlayerStatRow) {
        // Player rows have no team fallback, so without a player the label is blank.
        findViewById<AppCompatTextView>(ViewIds.labelCell).text = row.player?.labelForTable ?: ""
    }

    fun bindRow(row: StatRow) {
        // The label falls back from the player's table label to the team name, and then to blank.
        findViewById<AppCompatTextView>(ViewIds.labelCell).text = row.player?.labelForTable ?: row.team?.name ?: ""
    }
}
