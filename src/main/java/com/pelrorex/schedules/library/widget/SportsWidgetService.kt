package com.pelrorex.schedules.library.widget

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Hands the widget's list its rows (SportsWidgetProvider sets it as the remote adapter).
 */
class SportsWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        // Each call builds a new factory from the application context and the widget's intent.
        return SportsRemoteViewFactory(applicationContext, intent)
    }
}
