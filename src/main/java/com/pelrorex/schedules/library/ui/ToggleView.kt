package com.pelrorex.schedules.library.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * One selectable segment of a ToggleLayout; the layout styles it and reports it when tapped.
 */
class ToggleView : AppCompatTextView {
    /**
     * The three constructors cover creation from code and from XML, with or without a default
     * style attribute.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
}
