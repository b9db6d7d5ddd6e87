/*
 * Shows the pitcher, batter and on-deck lines of a baseball play status in a table, animating each
 * text change.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TableLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.animateTextChange
import com.pelrorex.schedules.library.model.baseball.BaseballPlaysStatus

class GameBaseballAtBatView : TableLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Each getter looks up its child on access, so these ids must exist in the table's content
     * before bindAtBat runs.
     */
    private val pitcherView: AppCompatTextView get() = findViewById(ViewIds.pitcherView)
    private val batterView: AppCompatTextView get() = findViewById(ViewIds.batterView)
    private val ondeckView: AppCompatTextView get() = findViewById(ViewIds.ondeckView)

    fun bindAtBat(status: BaseballPlaysStatus) {
        // A missing player shows the " -" placeholder instead of leaving the previous line.
        pitcherView.animateTextChange(status.pitcher?.atPlateLine ?: " -")
        batterView.animateTextChange(status.batter?.atPlateLine ?: " -")
        ondeckView.animateTextChange(status.onDeck?.atPlateLine ?: " -")
    }

}
