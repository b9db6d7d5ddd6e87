/*
 * Both setters go through bind, which sets the title and hides the subtitle cell when there is
 * nothing to show.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds

/**
 * Section header of a game list: a title on the left and an optional subtitle on the right.
 */
class GameSectionView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setTitle(title: String) {
        // A title-only header passes a null subtitle, which hides the right cell.
        bind(title, null)
    }

    fun bind(title: String, subtitle: String?) {
        findViewById<AppCompatTextView>(ViewIds.leftTextView).text = title
        val right = findViewById<AppCompatTextView>(ViewIds.rightTextView)
        right.text = subtitle
        // Blank counts as empty, so a subtitle of spaces hides the cell just as null does. Any
        // other text makes the cell visible again after an earlier hide.
        right.visibility = if (subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
