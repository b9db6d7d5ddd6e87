/*
 * Reports network problems. Errors are always logged locally, sent to Crashlytics only while a
 * connection is active, and IO errors also trigger a no-server message. checkConnectivity shows a
 * no-internet message when offline. Each message shows at most once per 120000 ms, tracked by its
 * own timestamp. A timestamp is updated only when NotificationMgr.showMessage returns true, so a
 * message that was not shown does not start the wait.
 */
package com.pelrorex.schedules.library.utils

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import java.io.IOException

/**
 * Helper class to manage notifications and debug logging of network errors.
 */
object NetworkErrorReporter {

    val instance get() = this
    val get get() = this

    private var lastNetworkToastTime: Long = 0L
    private var lastServerToastTime: Long = 0L

    /**
     * Logs the error, reports it to Crashlytics while online and shows the no-server notice for IO errors.
     */
    fun logError(tag:String, msg:String, t:Throwable) {
        Log.e(tag, msg, t)
        if (isOnline()) {
            Crashlytics.log(Log.ERROR, tag, msg)
            Crashlytics.logException(t)
        }
        if (t is IOException) {
            maybeShowNoServerToast()
        }
    }

    fun checkConnectivity():Boolean {
        if (isOnline()) {
            return true
        } else {
            maybeShowNoInternetToast()
            return false
        }
    }

    private fun maybeShowNoInternetToast() {
        // With the timestamp still 0, the first call passes. After a message shown at time T,
        // calls up to T+120000 ms are skipped.
        if (System.currentTimeMillis() - 120000L > lastNetworkToastTime) {
            if (NotificationMgr.showMessage(R.string.no_internet_connection)) {
                lastNetworkToastTime = System.currentTimeMillis()
            }
        }
    }

    fun maybeShowNoServerToast() {
        if (System.currentTimeMillis() - 120000L > lastServerToastTime) {
            if (NotificationMgr.showMessage(R.string.no_server_connection)) {
                lastServerToastTime = System.currentTimeMillis()
            }
        }
    }

    fun isOnline():Boolean {
        (SportsApp.application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.run {
            // A missing connectivity service or no active network both count as offline.
            return activeNetworkInfo?.isConnected ?: false
        }
        return false
    }

}
