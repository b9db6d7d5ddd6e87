/*
 * A single call shows all three pitcher rows. The same helper both shows or hides each row and
 * sets its text, so the two stay in step.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TableLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Pitcher

/**
 * The winning, losing and saving pitchers of a finished game; a row without a pitcher is hidden.
 */
class GameBaseballNotablePitchersView : TableLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * winning is non-null, so that row is always shown. losing and saving may be null: a game
     * without a save hides only the saving row.
     */
    fun setPitchers(winning: Pitcher, losing: Pitcher?, saving: Pitcher?) {
        bindRow(ViewIds.winningPitcherRow, ViewIds.winningPitcherView, winning)
        bindRow(ViewIds.losingPitcherRow, ViewIds.losingPitcherView, losing)
        bindRow(ViewIds.savingPitcherRow, ViewIds.savingPitcherView, saving)
    }

    private fun bindRow(rowId: Int, textId: Int, pitcher: Pitcher?) {
        findViewById<View>(rowId).visibility = if (pitcher == null) View.GONE else View.VISIBLE
        // A null pitcher also clears the text, so a hidden row has no stale stat line if it is
        // shown later.
        findViewById<AppCompatTextView>(textId).text = pitcher?.statLine
    }
}
