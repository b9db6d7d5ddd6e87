/*
 * Applies the shared tab background once the strip has been inflated from layout XML.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout
import com.pelrorex.schedules.library.helpers.setTabLayoutBackground

/**
 * Tab strip on the theme colour.
 */
class SportsTabLayout : TabLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This runs after super.onFinishInflate, so the XML content is in place first. A strip
        // created in code never reaches this hook and keeps the default background.
        setTabLayoutBackground()
    }
}
