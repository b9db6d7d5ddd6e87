package com.pelrorex.schedules.library.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.pelrorex.scores.football.schedule.buffalo.bills.R

/**
 * Intents for the store and share rows of the settings screen.
 */
object IntentFactory {

    /**
     * instance is the object itself, so IntentFactory.instance and IntentFactory are
     * interchangeable.
     */
    val instance get() = this

    /**
     * Store listing of the paid, ad-free edition of the app.
     */
    fun adFreeIntent(): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(Util.getStoreUrl() + ".adfree"))

    /**
     * Store search for the publisher's other apps.
     */
    fun otherAppsIntent(): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Pelrorex"))

    /**
     * This app's page in the store app, where it can be rated.
     */
    fun rateIntent(context: Context): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))

    /**
     * Plain text naming the app with its store link, for a share chooser.
     */
    fun shareIntent(context: Context): Intent =
        Intent(Intent.ACTION_SEND).apply {
            // With text/plain, any app that accepts shared text can appear in the chooser.
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
            // The shared text is the app name, then a space, then the store URL from Util.
            putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " " + Util.getStoreUrl())
        }
}
