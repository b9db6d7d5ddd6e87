/*
 * Shows a single pick as either the previous or the next pick, depending on whether it is drafted.
 * Drafted picks get a "Previous Pick" header plus the shared name and school title from
 * DraftItemView; undrafted ones get a "Next Pick" header plus round and pick numbers. Setting pick
 * does the binding through the same id lookups as the list row.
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
import com.pelrorex.schedules.library.helpers.setFont
import com.pelrorex.schedules.library.helpers.setFontToEnd
import com.pelrorex.schedules.library.model.DraftPick
import com.pelrorex.schedules.library.model.Settings

class DraftNextPreviousView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    var pick: DraftPick? = null
        set(pick) {
            field = pick
            if (pick != null) bindPick(pick)
        }

    private fun bindPick(pick: DraftPick) {
        if (Settings.get.showLogos) {
            findViewById<AppCompatImageView>(ViewIds.teamIcon).setImageDrawable(pick.team?.logoDrawable)
        } else {
            findViewById<AppCompatImageView>(ViewIds.teamIcon).visibility = View.GONE
        }
        // The drafted flag alone chooses the label, and both header strings contain a newline, so
        // styleHeader always finds a valid index.
        if (pick.drafted) {
            findViewById<AppCompatTextView>(ViewIds.teamName).text =
                    styleHeader("Previous Pick\n${pick.team?.nameModified}")

            findViewById<AppCompatTextView>(ViewIds.infoView).text =
                DraftItemView.buildPickTitle(pick)
        } else {
            findViewById<AppCompatTextView>(ViewIds.teamName).text =
                    styleHeader("Next Pick\n${pick.team?.nameModified}")

            SpannableString("Round ${pick.round}, Pick ${pick.roundPick}").apply {
                // Index 0 styles the whole line in the light font, since this text has no newline.
                setFontToEnd("sans-serif-light", 0)
            }.let { text ->
                findViewById<AppCompatTextView>(ViewIds.infoView).text = text
            }
        }
    }

    /**
     * Only the text before the first newline, the header label, gets the medium font; the team
     * name after it keeps the default.
     */
    private fun styleHeader(name: String) = SpannableString(name).apply {
        setFont("sans-serif-medium", 0, indexOf("\n"))
    }
}
