/*
 * Adds no behaviour to ViewPager. Its two constructors, one for code and one for layout XML, pass
 * straight to the base class.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The pager under a SportsTabLayout.
 */
class SportsViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
