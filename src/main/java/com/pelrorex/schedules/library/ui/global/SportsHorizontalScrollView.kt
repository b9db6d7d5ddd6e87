/*
 * Adds no behaviour to HorizontalScrollView: its three constructors pass their arguments straight
 * through, so both layout XML and code can create it with the framework's defaults.
 */
package com.pelrorex.schedules.library.ui.global

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * Horizontal scroller of the wide stats tables.
 */
class SportsHorizontalScrollView : HorizontalScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
}
