/*
 * Keeps a home-screen list of games refreshed by pointing a repeating alarm back at this provider.
 * The alarm runs every 30 seconds while a game is starting soon and every five minutes otherwise.
 * Each alarm tick or list-row tap goes through onReceive. It re-checks the refresh rate, may fetch
 * live data on an IO coroutine, and rebuilds the views when the header, theme or rate has changed.
 * Default SharedPreferences hold the state that survives between broadcasts: the current rate flag
 * and the compound id from the last rebuild.
 */
package com.pelrorex.schedules.library.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager
import android.util.Log
import android.widget.RemoteViews
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiCoroutineContexts
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SportsWidgetProvider : AppWidgetProvider(), AppNotification.GamesListener {

    /**
     * IN_PROGRESS records whether the alarm is at the fast rate, and COMPOUND_ID stores the
     * compoundId written by the last onUpdate.
     */
    private object PrefsKeysWidget {
        const val IN_PROGRESS = "widget_in_progress"
        const val COMPOUND_ID = "widget_compound_id"
    }

    /**
     * Held on this instance only, so cancel reaches only a job launched by the same provider
     * object.
     */
    private var liveJob: Job? = null

    /**
     * Re-fetched from the application context on each access.
     */
    private val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(SportsApp.application)

    private val alarmManager: AlarmManager
        get() = SportsApp.application.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * A blank key, whether empty or whitespace only, falls back to the fixed title.
     */
    private val headerTitle: String
        get() {
            val scheduleKey = SportsRemoteViewFactory.scheduleKey
            return if (scheduleKey.isBlank()) "This Week's Games" else scheduleKey
        }

    // used to look if widget needs update
    private val compoundId: String
        get() = headerTitle + "-" + Settings.get.theme + "-" + preferences.getBoolean(
            PrefsKeysWidget.IN_PROGRESS, false)

    companion object {
        // UPDATE_WIDGET is the alarm's broadcast, and GAME_TAP is the action of the list rows'
        // click template.
        const val ACTION_UPDATE_WIDGET = "com.pelrorex.schedules.intent.action.UPDATE_WIDGET"
        const val ACTION_GAME_TAP = "com.pelrorex.schedules.intent.action.GAME_TAP"
    }


    /**
     * Runs after a tap. Unlike onReceive, it reschedules the alarm and rewrites the flag every
     * time, even if the rate is unchanged.
     */
    private fun refreshWidget(context: Context) {
        // perhaps game was started
        notifyUpdateWidgetList(context)

        // reset alarm based on games
        val gamesTimeRange = SportsRemoteViewFactory.loadGames()
        val shouldRefreshFast = SportsRemoteViewFactory.hasGameStartingSoon(gamesTimeRange)
        // The two rates are 30,000 ms and 300,000 ms (five minutes).
        val alarmIntervalMs = if (shouldRefreshFast) 30_000L else 5 * 60 * 1000L
        scheduleAlarm(alarmIntervalMs)
        preferences.edit().putBoolean(PrefsKeysWidget.IN_PROGRESS, shouldRefreshFast).apply()
    }

    /**
     * Tells every placed instance of this provider that listView's data changed, so its remote
     * views factory reloads. Failures are only logged.
     */
    private fun notifyUpdateWidgetList(context: Context) {
        Log.w("SportsWidgetProvider", "notifyUpdateWidgetList...")
        try {
            val widgetManager = AppWidgetManager.getInstance(context)
            val ids = widgetManager.getAppWidgetIds(ComponentName(context, javaClass))
            widgetManager.notifyAppWidgetViewDataChanged(ids, R.id.listView)
        } catch (e: Exception) {
            Log.w("SportsWidgetProvider", "notifyUpdateWidgetList", e)
        }
    }

    /**
     * Games have been updated in [Sports]
     */
    override fun onGamesUpdated() {
        // The callback carries no context, so the application context is used.
        Log.w("SportsWidgetProvider", "onGamesUpdated")
        // perhaps your import got finished
        notifyUpdateWidgetList(SportsApp.application)
    }

    /**
     * Undoes onEnabled's listener registration and also stops the live job and the alarm.
     */
    override fun onDisabled(context: Context?) {
        AppNotification.removeListener(this)
        liveJob?.cancel()
        cancelAlarm()
        super.onDisabled(context)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        AppNotification.addListener(this)
        // Resetting the flag to false keeps it matching the five-minute alarm set next. onReceive
        // compares against this flag to decide whether to reschedule.
        preferences.edit().putBoolean(PrefsKeysWidget.IN_PROGRESS, false).apply()
        scheduleAlarm(5 * 60 * 1000L)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.w("SportsWidgetProvider", "onReceive: ${intent?.action}")
        if (context == null) return

        if (intent?.action == ACTION_GAME_TAP) {
            // A missing extra reads as 0, and only positive ids are forwarded to the activity.
            val gid = intent.getIntExtra("gid", 0)
            val gameIntent = Intent(context, SplashActivity::class.java)
            if (gid > 0) {
                gameIntent.putExtra("gid", gid)
            }
            // Bring Up the activity here; the game id is the request code, since a PendingIntent
            // equal to the header's (code 0) would come back with the header's extras, no gid.
            val activity = PendingIntent.getActivity(context, gid, gameIntent, 0)
            Log.e("SportsWidgetProvider", "PENDING!!")
            // Launches the activity at once from inside this receiver.
            activity.send()
            refreshWidget(context)
        }
        // The base class routes standard widget broadcasts such as APPWIDGET_UPDATE to onUpdate,
        // onEnabled and onDisabled.
        super.onReceive(context, intent)

        if (intent?.action == ACTION_UPDATE_WIDGET
            || intent?.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE
            || intent?.action == ACTION_GAME_TAP
        ) {
            // widget alarm/alive
            val gamesTimeRange = SportsRemoteViewFactory.loadGames()
            val shouldRefreshFast = SportsRemoteViewFactory.hasGameStartingSoon(gamesTimeRange)
            // Reschedules only when the rate flips, because scheduleAlarm cancels the alarm and
            // restarts its timing. For example, if the stored flag is false and a game is now
            // starting soon, the alarm becomes 30 s and the flag true.
            if (shouldRefreshFast != preferences.getBoolean(PrefsKeysWidget.IN_PROGRESS, false)) {
                val alarmIntervalMs = if (shouldRefreshFast) 30_000L else 5 * 60 * 1000L
                scheduleAlarm(alarmIntervalMs)
                preferences.edit().putBoolean(PrefsKeysWidget.IN_PROGRESS, shouldRefreshFast).apply()
            }

            // Fast mode while online fetches live updates and replaces any job still running.
            // Errors are reported, not thrown. This branch does not notify the list itself.
            if (shouldRefreshFast && NetworkErrorReporter.instance.isOnline()) {
                liveJob?.cancel()
                liveJob = CoroutineScope(ApiCoroutineContexts.ioContext).launch {
                    try {
                        val liveResponse = ApiClient.getLiveUpdates()
                        Sports.instance.updateFromLiveResponse(liveResponse)
                    } catch (e: Throwable) {
                        NetworkErrorReporter.instance.logError(
                            "SportsWidgetProvider",
                            "live updates in widget",
                            e
                        )
                    }
                }
            } else {
                Log.w("SportsWidgetProvider", "not checking api")
                notifyUpdateWidgetList(context)
            }

            // perhaps theme changed? more info?
            if (preferences.getString(PrefsKeysWidget.COMPOUND_ID, "") != compoundId) {
                // A stored id that differs from the current one, for example after a theme change
                // or a rate flip, makes every widget rebuild its views.
                notifyUpdateWidget(context)
            }
        }
    }

    /**
     * Builds a full RemoteViews for each widget id. It binds listView to SportsWidgetService, the
     * header and empty view to SplashActivity, and rows to a GAME_TAP broadcast template.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray?) {
        Log.d(
            "SportsWidgetProvider",
            "onUpdate ctx=$context, pkg=${SportsApp.application.packageName}, ids=${appWidgetIds?.size}"
        )
        AppNotification.addListener(this)

        // Update each of the widgets with the remote adapter
        appWidgetIds?.forEach { appWidgetId ->
            val serviceIntent = Intent(SportsApp.application, SportsWidgetService::class.java).also {
                it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // When intents are compared, the extras are ignored, so we need to embed the extras
                // into the data so that the extras will not be ignored.
                it.data = Uri.parse(it.toUri(Intent.URI_INTENT_SCHEME))
            }
            val rv = RemoteViews(SportsApp.application.packageName, R.layout.widget_list).also {
                // Set up the collection
                it.setRemoteAdapter(R.id.listView, serviceIntent)
                // The empty view is shown while the adapter reports no items.
                it.setEmptyView(R.id.listView, R.id.emptyView)
                // Header and empty view both open SplashActivity with request code 0 and no
                // extras.
                it.setOnClickPendingIntent(
                    R.id.headerView,
                    PendingIntent.getActivity(context, 0, Intent(context, SplashActivity::class.java), 0)
                )
                it.setOnClickPendingIntent(
                    R.id.emptyView,
                    PendingIntent.getActivity(context, 0, Intent(context, SplashActivity::class.java), 0)
                )

                // Row fill-in intents merge into this template. Reusing the service intent's URI
                // as data gives each widget id its own PendingIntent despite the shared request
                // code 0. FLAG_UPDATE_CURRENT replaces the extras.
                var clickIntent =
                    Intent(SportsApp.application, SportsWidgetProvider::class.java).also {
                        it.action = ACTION_GAME_TAP
                        it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        it.data = Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME))
                    }

                val clickPI =
                    PendingIntent.getBroadcast(SportsApp.application, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                it.setPendingIntentTemplate(R.id.listView, clickPI)
            }

            // The compound id is saved right after the header is set, so later comparisons match
            // what is shown. A failure here is logged and the widget is still updated below.
            try {
                rv.setTextViewText(R.id.headerView, headerTitle)
                rv.setInt(R.id.headerView, "setBackgroundColor", Settings.get.theme.color);

                preferences.edit().putString(PrefsKeysWidget.COMPOUND_ID, compoundId).apply()
            } catch (e: Exception) {
                Log.w("SportsWidgetProvider", "onUpdate")
            }

            // Instruct the widget manager to update the widget
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv)
        }
        super.onUpdate(SportsApp.application, appWidgetManager, appWidgetIds)
    }

    /**
     * Forces a full view rebuild by calling onUpdate directly for all ids. The list-only refresh
     * is notifyUpdateWidgetList.
     */
    private fun notifyUpdateWidget(context: Context) {
        Log.i("SportsWidgetProvider", "notifyUpdateWidget")
        try {
            val widgetManager = AppWidgetManager.getInstance(context)
            val ids = widgetManager.getAppWidgetIds(ComponentName(context, javaClass))
            this.onUpdate(context, widgetManager, ids)
        } catch (e: Exception) {
            Log.w("SportsWidgetProvider", "notifyUpdateWidgetList", e)
        }
    }

    /**
     * The fixed action, fixed request code 107 and lack of extras yield a matching PendingIntent
     * on every call. This lets cancelAlarm remove what scheduleAlarm registered.
     */
    private fun getUpdatePendingIntent(context: Context): PendingIntent {
        val refresh = Intent(context, SportsWidgetProvider::class.java).also {
            it.action = ACTION_UPDATE_WIDGET
        }
        return PendingIntent.getBroadcast(
            SportsApp.application,
            107,
            refresh,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Cancelling first leaves at most one such alarm. RTC uses wall-clock time without waking the
     * device, and the first fire comes one interval from now.
     */
    private fun scheduleAlarm(refreshInterval: Long) {
        cancelAlarm()

        // Schedule the alarm!
        alarmManager.setRepeating(
            AlarmManager.RTC,
            System.currentTimeMillis() + refreshInterval,
            refreshInterval,
            getUpdatePendingIntent(SportsApp.application)
        )
    }

    private fun cancelAlarm() {
        alarmManager.cancel(getUpdatePendingIntent(SportsApp.application))
    }
}
