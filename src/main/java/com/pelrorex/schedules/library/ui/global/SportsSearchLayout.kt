/*
 * A search bar container that themes itself once inflated. Its background takes the theme color
 * from Settings, the search view is kept expanded with a "Search" hint, and the parent of the
 * search plate gets a rounded background. View lookups go through a small per-instance cache.
 */
package com.pelrorex.schedules.library.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.SearchView

import com.pelrorex.scores.football.schedule.buffalo.bills.R
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Settings

class SportsSearchLayout : FrameLayout {
    private var viewCache: HashMap<Int, View>? = null

    /**
     * The map is created on first use; a lookup that finds nothing isn't remembered, so it is
     * repeated on each call.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = hashMapOf()
        val currentView = viewCache?.get(viewId)

        return if (currentView == null) {
            val view = findViewById<View>(viewId)
            viewCache?.put(viewId, view)
            view
        } else currentView
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setBackgroundColor(Settings.get.theme.color)

        val searchView = findCachedView(ViewIds.searchView) as SearchView
        searchView.setIconifiedByDefault(false)
        (findCachedView(ViewIds.searchView) as SearchView).apply {
            queryHint = "Search"
        }
        (findViewById<ViewGroup>(androidx.appcompat.R.id.search_plate))?.parent?.let {
            (it as? ViewGroup)?.setBackgroundResource(R.drawable.background_search_rounded)
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
}
