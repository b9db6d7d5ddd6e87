package com.pelrorex.schedules.library.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.PlayerStatRow
import com.pelrorex.schedules.library.model.stats.StatRow
import com.pelrorex.schedules.library.ui.decor.RowBindable

/**
 * Fixed label cell of a header row in a scrolling stats table: the section's title. It is a
 * RowBindable so the label list gets the same section gaps as the data list beside it.
 */
class StatsScrollingHeaderLabelRowView : FrameLayout, RowBindable {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * A player header row carries its title as its first value; the data header row starts after it.
     */
    fun bindPlayerStatRow(row: PlayerStatRow) {
        // This overload has no fixed flag, so RowBindable's two-argument default still applies. A
        // null or empty values list leaves the label blank.
        findViewById<AppCompatTextView>(ViewIds.labelCell).text = row.values?.firstOrNull() ?: ""
    }

    fun bindStatRow(row: StatRow) {
        // A null category gives an empty label.
        findViewById<AppCompatTextView>(ViewIds.labelCell).text = row.category ?: ""
    }
}
