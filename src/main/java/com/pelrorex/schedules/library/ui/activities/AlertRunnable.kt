package com.pelrorex.schedules.library.ui.activities

import android.app.Activity
import com.pelrorex.schedules.library.model.AlertInfo

/**
 * Shows the server's alert over the activity, unless the activity is already going away;
 * AlertInfo.show skips an alert whose id was shown before.
 */
class AlertRunnable(private val alert: AlertInfo, private val activity: Activity) : Runnable {
    override fun run() {
        // A posted run can arrive after the activity has begun finishing, and the alert is dropped
        // in that case.
        if (!activity.isFinishing) {
            alert.show(activity)
        }
    }
}
