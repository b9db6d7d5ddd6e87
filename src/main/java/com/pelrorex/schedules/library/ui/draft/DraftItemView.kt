/*
 * Binds one draft pick into a list row: setting pick fills the pick-number, team-logo, team-name
 * and draft-choice child views found by id. A drafted pick's row opens DraftPickDetailActivity
 * with its overall pick number. The two-line styled title built by buildPickTitle is also used by
 * DraftNextPreviousView.
 */
package com.pelrorex.schedules.library.ui.draft

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.setColorToEnd
import com.pelrorex.schedules.library.helpers.setFontToEnd
import com.pelrorex.schedules.library.helpers.setSizeToEnd
import com.pelrorex.schedules.library.model.DraftPick
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class DraftItemView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    /**
     * Assigning null stores it but leaves the views showing the previous pick; only a non-null
     * value triggers a rebind.
     */
    var pick: DraftPick? = null
        set(pick) {
            field = pick
            if (pick != null) bindPick(pick)
        }

    private fun bindPick(pick: DraftPick) {
        // After round one the row shows the round pick above the overall pick. For example, round
        // 2, round pick 5, overall 37 gives "5\n37" with the newline at index 1, and that index is
        // passed to the size and colour helpers so they start at the second line. Round-one picks
        // show only the round pick.
        if (pick.round > 1) {
            val text = SpannableString("${pick.roundPick}\n${pick.overallPick}")
            val index = text.indexOf("\n")
            text.setSizeToEnd(0.7f, index)
            text.setColorToEnd(
                    if (Settings.get.darkTheme) R.color.game_record_dark else R.color.game_record_light,
                    index)
            findViewById<AppCompatTextView>(ViewIds.pickNumber).text = text
        } else {
            findViewById<AppCompatTextView>(ViewIds.pickNumber).text = pick.roundPick.toString()
        }
        if (Settings.get.showLogos) {
            findViewById<AppCompatImageView>(ViewIds.teamIcon).setImageDrawable(pick.team?.logoDrawable)
        } else {
            findViewById<AppCompatImageView>(ViewIds.teamIcon).visibility = View.GONE
        }
        // Traded pick: the original team is shown on a second line
        pick.fromTeam?.let { from ->
            SpannableString("${pick.team?.nameModified}\n\u21C6\uFE0E ${from.nameModified}").apply {
                val index = indexOf("\n")
                setFontToEnd("sans-serif-light", index)
                setSizeToEnd(0.8f, index)
            }.let { text ->
                findViewById<AppCompatTextView>(ViewIds.teamName).text = text
            }
        } ?: run {
            findViewById<AppCompatTextView>(ViewIds.teamName).text = pick.team?.nameModified
        }
        // Undrafted picks clear the choice text and remove the click listener, so a row that is
        // bound again never keeps an earlier pick's title or detail link.
        findViewById<AppCompatTextView>(ViewIds.draftChoice).text = if (pick.drafted) buildPickTitle(pick) else ""
        if (pick.drafted) {
            setOnClickListener { DraftPickDetailActivity.launch(pick.overallPick, context) }
        } else {
            setOnClickListener(null)
        }
    }

    companion object {
        /**
         * The newline separates the name from position and school; the light font and 0.88 size
         * are applied from its index, and the template guarantees that index is never -1.
         */
        fun buildPickTitle(pick: DraftPick): SpannableString {
            return SpannableString("${pick.name}\n${pick.position} \u2022 ${pick.school}").apply {
                val index = indexOf("\n")
                setFontToEnd("sans-serif-light", index)
                setSizeToEnd(0.88f, index)
            }
        }
    }
}
