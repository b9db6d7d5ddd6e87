package com.pelrorex.schedules.library.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.pelrorex.schedules.library.ViewIds

/**
 * First-run banner of the game list that offers to set team notifications; either button hands
 * the choice to the listener.
 */
class TeamNotificationBannerView : FrameLayout {

    interface Listener {
        fun onAction(showTeams: Boolean)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Call this after inflation, because the buttons are looked up among the children. True means
     * show teams and false means dismiss.
     */
    fun setListener(listener: Listener) {
        findViewById<View>(ViewIds.showTeamsButton).setOnClickListener { listener.onAction(true) }
        findViewById<View>(ViewIds.dismissButton).setOnClickListener { listener.onAction(false) }
    }
}
