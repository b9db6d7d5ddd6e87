/*
 * Describes a dialog that is decoded from JSON and shown at most once per id. show reads a
 * comma-joined list of already shown ids from preferences and returns early if this id is in it.
 * Otherwise it builds the dialog, with a confirm button that opens buttonUrl when one is set and
 * an optional cancel button, then shows it and appends the id to the stored list.
 */
package com.pelrorex.schedules.library.model

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AlertInfo constructor(
        val id: String? = null,
        val title: String? = null,
        val msg: String? = null,
        val button: String? = null,
        val buttonUrl: String? = null,
        val cancelButton: Boolean? = false
) {

    fun show(context: Context) {
        val shownAlerts = Store.preferences.getString(Store.AlertsShown.name, null)?.split(",") ?: emptyList()
        // A null id never matches a stored entry, so an alert without an id is shown every time
        // and is never recorded.
        if (shownAlerts.contains(id)) {
            // already been shown the alert, so bail
            return
        }

        // Falls back to "OK" when no label is given; tapping this button only opens a link when
        // buttonUrl is set.
        val confirmButton = button ?: "OK"

        val alertDialogBuilder = AlertDialog.Builder(context, R.style.AlertDialog)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(confirmButton, { _, _ ->
                    buttonUrl?.let { url ->
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                })

        // cancelButton is a nullable Boolean, so only an explicit true adds the cancel button.
        if (cancelButton == true) {
            alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        }

        alertDialogBuilder.show()

        // The id is recorded as soon as show() returns rather than when the dialog is dismissed,
        // so the alert counts as shown even if it is closed without a tap.
        id?.let { alertId ->
            val newAlerts = shownAlerts.toMutableList()
            newAlerts.add(alertId)
            Store.editor.putString(Store.AlertsShown.name, newAlerts.joinToString(","))
                    .apply()
        }
    }
}
