package com.pelrorex.schedules.library.utils

import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NotificationMgr {

    val instance get() = this
    val toast get() = Toasts

    /** Android toasts, for screens without a coordinator layout; blank messages are dropped. */
    object Toasts {
        fun show(message: CharSequence?) {
            if (!message.isNullOrBlank()) Toast.makeText(SportsApp.application, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * @return true if snackbar shown
     */
    fun showMessage(id: Int): Boolean {
        return showSnackBar(Util.getString(id), null, null, Snackbar.LENGTH_INDEFINITE, true)
    }

    /**
     * Show a snackbar message after a short delay, in whatever activity is current by then.
     */
    fun showInNextActivity(msg: CharSequence?,
                           actionRes: Int? = null,
                           actionListener: View.OnClickListener? = null,
                           length: Int = Snackbar.LENGTH_LONG,
                           withDismiss: Boolean = false) {

        // GlobalScope ties the job to no activity, so it outlives the caller. The 1200 ms delay
        // gives the next activity time to become the current one before the snackbar is built.
        GlobalScope.launch {
            delay(1200)
            // The snackbar is built and its views are touched here, so this part runs on the main
            // thread.
            withContext(Dispatchers.Main) {
                NotificationMgr.showSnackBar(msg, actionRes, actionListener, length, withDismiss)
            }
        }
    }

    /**
     * Show a message in a snackbar
     * @param withDismiss = Include dismiss button when no custom action is given
     * @return true if snackbar shown
     */
    fun showSnackBar(msg: CharSequence?,
                     actionRes: Int? = null,
                     actionListener: View.OnClickListener? = null,
                     length: Int = Snackbar.LENGTH_LONG,
                     withDismiss: Boolean = false): Boolean {

        // check if message string given
        if (msg.isNullOrBlank()) {
            // Null or whitespace-only messages are dropped and report false.
            return false
        }

        // check for view by which to show snackbar
        val activity = SportsApp.application.sportsActivity ?: return false
        val view = activity.coordinatorLayout ?: return false

        val bar = Snackbar.make(view, msg, length)

        // modify snackbar by adding more lines, and specific text settings
        try {
            val snackbarView = bar.view
            val tv: TextView = snackbarView.findViewById(R.id.snackbar_text)
            tv.maxLines = 6
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        catch (ex: Exception) {
            Log.w("NotificationMgr", "showSnackBar", ex)
        }

        // decide type of button to show - custom or close button
        if (actionRes != null && actionListener != null) {
            bar.setAction(actionRes, actionListener)
        }
        else if (withDismiss) {
            // set snackbar action button
            bar.setAction(R.string.dismiss) {
                if (bar.isShown) {
                    bar.dismiss()
                }
            }
        }

        // The activity is read again here, and runOnUi skips the show if it is null or finishing,
        // yet true is still returned.
        Util.runOnUi(SportsApp.application.sportsActivity, Runnable { bar.show() })
        return true
    }

}
