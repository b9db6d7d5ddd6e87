/*
 * Builds the settings screen, filling each row's label from the Settings singleton when the view
 * is created and wiring a tap handler to each row. Most handlers flip or pick a value, write it
 * back with Settings.save(), refresh that row's label and log the change to analytics. Dark theme,
 * keep screen on, theme color and time zone go through saveAndRestart, which saves and then asks
 * MainActivity to restart. TV and radio choices refresh the game list instead. The pickers use
 * SelectDialog with SelectItem lists, and for the channel pickers the checked item comes from the
 * same label getters used for display. Time zones are parsed from a raw XML resource once per
 * fragment instance and cached.
 */
package com.pelrorex.schedules.library.ui.fragments

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Xml
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog

import com.crashlytics.android.Crashlytics
import com.mopub.common.MoPub
import com.mopub.common.privacy.ConsentDialogListener
import com.mopub.mobileads.MoPubErrorCode
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.model.Theme
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.AlarmDataSource
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.GdprConsentManager
import com.pelrorex.schedules.library.ui.SelectItem
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.fragments.selectdialog.SelectDialog
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.IntentFactory
import com.pelrorex.schedules.library.utils.ListItemDrawables
import com.pelrorex.schedules.library.utils.NotificationMgr
import com.pelrorex.schedules.library.utils.PushTopicManager
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R

import kotlinx.android.synthetic.main.fragment_settings.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.xmlpull.v1.XmlPullParser

class SettingsFragment : SportsBaseFragment() {


    /**
     * Filled on the first read of timeZoneItems and returned as-is afterwards. A parse that failed
     * partway is cached too, and the selected flags inside stay as they were at that first parse.
     */
    private var cachedTimeZones: List<SelectItem>? = null

    override val layoutId = R.layout.fragment_settings

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity?.setTitleRes(R.string.settings)

        Crashlytics.log("Settings Opened")

        noAdsRow.visibility = View.VISIBLE
        // Only when this flag is on does this method make the long-name and logos rows visible;
        // otherwise their visibility is left as the layout sets it.
        val debuggingEnabled = Settings.get.showHiddenFeatures

        hideScoresValue.setText(if (Settings.get.hideTodayScores) R.string.yes else R.string.no)
        keepScreenOnValue.setText(if (Settings.get.keepScreenOn) R.string.yes else R.string.no)
        themeValue.setText(if (Sports.instance.isDarkTheme) R.string.theme_dark else R.string.theme_light)
        tvValue.setText(tvChannelLabel)

        // When a non-auto zone is stored, this reads timeZoneItems, so the XML can be parsed and
        // cached here before the picker is ever opened.
        timeZoneValue.text = timeZoneLabel

        themeColorValue.text = Settings.get.theme.label

        // Gates the row whose handler, openNotificationSettings, uses an action marked for API 26.
        updateNotificationsRow.visibility = if (Util.isNotificationsSupported) View.VISIBLE else View.GONE

        radioRow.visibility = View.VISIBLE
        radioValue.setText(radioChannelLabel)

        oddsValue.setText(if (Settings.get.showOdds) R.string.yes else R.string.no)
        oddsRow.visibility = View.VISIBLE

        if (debuggingEnabled) {
            longNameValue.setText(if (Settings.get.showLongTeamNames) R.string.yes else R.string.no)
            longNameRow.visibility = View.VISIBLE
        }

        if (debuggingEnabled) {
            logosValue.setText(if (Settings.get.showLogos) R.string.yes else R.string.no)
            logosRow.visibility = View.VISIBLE
        }

        // With version name 3.1 and debug id 42 this yields the version string, a space, then "3.1
        // (42)".
        versionTextView.text = getString(R.string.version) +
            " " + Util.getVersionName() + " (" + "${Settings.get.debugId})"

        if (GdprConsentManager.instance.isGdprApplicable()) {
            gdprRow.visibility = View.VISIBLE
        }

        // Each listener reads Settings at tap time, not the values captured while the rows were
        // being filled.
        hideScoresRow.setOnClickListener { toggleHideTodayScores() }
        logosRow.setOnClickListener { toggleShowLogos() }
        oddsRow.setOnClickListener { toggleShowOdds() }
        longNameRow.setOnClickListener { toggleLongTeamNames() }
        tvRow.setOnClickListener { showTvChannelDialog(it) }
        radioRow.setOnClickListener { showRadioChannelDialog(it) }
        themeRow.setOnClickListener { toggleDarkTheme() }
        themeColorRow.setOnClickListener { selectThemeColor() }
        timeZoneRow.setOnClickListener { selectTimeZone() }
        noAdsRow.setOnClickListener { openAdFree() }
        feedbackRow.setOnClickListener { sendFeedback() }

        otherAppsRow.setOnClickListener { openOtherApps() }
        keepScreenOnRow.setOnClickListener { toggleKeepScreenOn() }
        rateRow.setOnClickListener { rateApp() }
        shareRow.setOnClickListener { shareApp() }
        notificationRow.setOnClickListener { onClearNotificationsClick() }
        updateNotificationsRow.setOnClickListener { openNotificationSettings() }
        privacyRow.setOnClickListener { Util.openPrivacy(activity) }
        termsRow.setOnClickListener { Util.openTerms(activity) }
        gdprRow.setOnClickListener { showConsentDialog() }

        // set default backgrounds of all list items
        val count = settingsList.childCount
        // Only the direct children of settingsList are visited, and only those that are
        // FrameLayouts get the drawable. Nested rows and other view types keep their layout
        // background.
        for (i in 0 until count) {
            val v = settingsList.getChildAt(i)
            (v as? FrameLayout)?.let {
                it.background = ListItemDrawables.instance.getGameItemDrawable(false)
            }
        }

        AnalyticsTracker.logScreenView("Settings")
    }

    /**
     * Maps two booleans to four labels. In the list and on the screen gives screen_and_list, the
     * list only gives game_list, the screen only gives game_screen, and neither gives none. The
     * channel dialog also uses this resource id to decide which item is checked.
     */
    private val tvChannelLabel: Int
        get() = if (Settings.get.showTvInGameList) {
            if (Settings.get.showTvOnGameScreen) {
                R.string.channel_game_screen_and_list
            } else {
                R.string.channel_game_list
            }
        } else if (Settings.get.showTvOnGameScreen) {
            R.string.channel_game_screen
        } else {
            R.string.channel_none
        }

    /**
     * Same four-way mapping as tvChannelLabel, applied to the radio flags.
     */
    private val radioChannelLabel: Int
        get() = if (Settings.get.showRadioInGameList) {
            if (Settings.get.showRadioOnGameScreen) {
                R.string.channel_game_screen_and_list
            } else {
                R.string.channel_game_list
            }
        } else if (Settings.get.showRadioOnGameScreen) {
            R.string.channel_game_screen
        } else {
            R.string.channel_none
        }

    /**
     * For AUTO, the current time is shown on a second line using Util.dateFormatter. For any other
     * stored id, a match is looked up in the parsed list. If that id is absent, for example
     * because parsing stopped early, the auto label is shown while the stored setting stays
     * unchanged.
     */
    private val timeZoneLabel: String
        get() = if (Settings.get.timeZone == AUTO) {
            "${getString(R.string.timezone_auto)}\n(${Util.dateFormatter.print(org.joda.time.DateTime.now())})"
        } else {
            timeZoneItems.firstOrNull { it.value == Settings.get.timeZone }?.label ?: getString(R.string.timezone_auto)
        }

    /**
     * Produces one item per Theme in declaration order, with the current theme checked.
     */
    private val themeItems: List<SelectItem>
        get() {
            val items: MutableList<SelectItem> =
                Theme.values().map { SelectItem(it.label, it.name, it == Settings.get.theme) }.toMutableList()

            // Without a favorite team, the Theme declared last is dropped, so enum order decides
            // which choice disappears. If that theme is the current one, no item is checked.
            if (Sports.instance.favoriteTeam == null) {
                items.removeAt(items.size - 1)
            }

            return items
        }

    private val timeZoneItems: List<SelectItem>
        get() {
            cachedTimeZones?.let { return it }
            val items: MutableList<SelectItem> = mutableListOf()
            val input = resources.openRawResource(R.raw.timezones)

            try {
                val parser = Xml.newPullParser()
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                parser.setInput(input, null)
                // Advances to the root element so the require below can check its name.
                parser.nextTag()

                val auto = AUTO == Settings.get.timeZone
                // The auto entry goes in first, before the root check. It is therefore present
                // whenever parsing got this far, even if later steps throw.
                items.add(SelectItem(R.string.timezone_auto, AUTO, auto))

                // Printing instant 0 with pattern "ZZ" shows the zone's offset at the epoch, such
                // as "-08:00". The offset is not taken at the current date.
                val formatter = org.joda.time.format.DateTimeFormat.forPattern("ZZ")
                parser.require(XmlPullParser.START_TAG, null, "timezones")
                // The loop stops at the first END_TAG read here, which should be the root's
                // closing tag. Any child with a body other than a timezone element would end the
                // loop at its own end tag.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.eventType != XmlPullParser.START_TAG) continue

                    if ("timezone" == parser.name) {
                        // An id that DateTimeZone rejects leaves tz null. That entry is then
                        // skipped, but its text is still consumed below.
                        var tz: DateTimeZone? = null
                        val id = parser.getAttributeValue(null, "id")
                        try {
                            tz = DateTimeZone.forID(id)
                        } catch (e: Exception) {
                            Log.e("SettingsFragment", "XmlPullParser", e)
                        }

                        // The element's text is the display name. An empty element yields END_TAG
                        // here instead, so it adds nothing and its end tag is consumed.
                        if (parser.next() == XmlPullParser.TEXT) {
                            val name = parser.text
                            tz?.let {
                                val label = "$name (${formatter.withZone(it).print(0L)})"
                                // Only the entry whose id equals the stored setting is checked.
                                // When AUTO is stored, only the first entry is checked.
                                val selected = id == Settings.get.timeZone
                                items.add(SelectItem(label, id, selected))
                            }
                            // Moves onto the timezone end tag so that the loop's next() reads past
                            // it, rather than stopping on it as though it were the root's end.
                            parser.nextTag()
                        }
                    }
                }
            } catch (e: Exception) {
                // Any error ends parsing while keeping the entries added so far; that partial list
                // is what gets cached below.
                Log.e("SettingsFragment", "getTimeZones", e)
            } finally {
                input.close()
            }

            cachedTimeZones = items
            return items
        }

    /**
     * Offers the four choices in a fixed order, checking the one whose label matches the current
     * TV flags.
     */
    private fun showTvChannelDialog(view: View) {
        val items = mutableListOf<SelectItem>()

        items.add(
            SelectItem(
                R.string.channel_game_list, CHANNEL_GAME_LIST,
                tvChannelLabel == R.string.channel_game_list
            )
        )

        items.add(
            SelectItem(
                R.string.channel_game_screen, CHANNEL_GAME_SCREEN,
                tvChannelLabel == R.string.channel_game_screen
            )
        )

        items.add(
            SelectItem(
                R.string.channel_game_screen_and_list, CHANNEL_GAME_SCREEN_AND_LIST,
                tvChannelLabel == R.string.channel_game_screen_and_list
            )
        )

        items.add(
            SelectItem(
                R.string.channel_none, CHANNEL_NONE,
                tvChannelLabel == R.string.channel_none
            )
        )

        SelectDialog(
            R.string.show_tv_select_title,
            items,
            view.context,
            object : SelectDialog.OnItemSelectedListener {
                override fun onItemSelected(value: String) {
                    // Receives one of the CHANNEL_ constants; the label is re-read afterwards from
                    // the booleans as they stand after this assignment.
                    Settings.get.showTV = value
                    Settings.save()

                    tvValue.setText(tvChannelLabel)

                    AnalyticsTracker.logSetting("Show TV", value)

                    // Game list rows show TV channels depending on this setting, so the list is
                    // refreshed rather than the activity restarted.
                    mainActivity?.refreshGameList()
                }
            })
                .show()
    }

    /**
     * Mirrors showTvChannelDialog for the radio flags and the showRadio setting.
     */
    private fun showRadioChannelDialog(view: View) {
        val items = mutableListOf<SelectItem>()

        items.add(
            SelectItem(
                R.string.channel_game_list, CHANNEL_GAME_LIST,
                radioChannelLabel == R.string.channel_game_list
            )
        )

        items.add(
            SelectItem(
                R.string.channel_game_screen, CHANNEL_GAME_SCREEN,
                radioChannelLabel == R.string.channel_game_screen
            )
        )

        items.add(
            SelectItem(
                R.string.channel_game_screen_and_list, CHANNEL_GAME_SCREEN_AND_LIST,
                radioChannelLabel == R.string.channel_game_screen_and_list
            )
        )

        items.add(
            SelectItem(
                R.string.channel_none, CHANNEL_NONE,
                radioChannelLabel == R.string.channel_none
            )
        )

        SelectDialog(
            R.string.show_radio_select_title,
            items,
            view.context,
            object : SelectDialog.OnItemSelectedListener {
                override fun onItemSelected(value: String) {
                    Settings.get.showRadio = value
                    Settings.save()

                    radioValue.setText(radioChannelLabel)

                    AnalyticsTracker.logSetting("Show Radio", value)
                    mainActivity?.refreshGameList()
                }
            })
                .show()
    }

    private fun openAdFree() {
        startActivity(IntentFactory.instance.adFreeIntent())
        AnalyticsTracker.logLinkTap("Ad Free")
    }

    private fun openOtherApps() {
        AnalyticsTracker.logLinkTap("Other Apps")
        startActivity(IntentFactory.instance.otherAppsIntent())
    }

    private fun rateApp() {
        // context!! throws if the fragment is not attached when the tap is handled.
        startActivity(IntentFactory.instance.rateIntent(context!!))
    }

    private fun shareApp() {
        val intent = IntentFactory.instance.shareIntent(context!!)
        startActivity(Intent.createChooser(intent, "Share via"))
    }

    private fun onClearNotificationsClick() {
        AlertDialog.Builder(context!!, R.style.AlertDialog)
            .setTitle(R.string.pref_clear_notifications)
            .setMessage(R.string.pref_clear_notifications_text)
            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Runs on GlobalScope with the Default dispatcher, so the work is not tied to
                    // this fragment and continues after the screen closes. Alarms are deleted
                    // first, so every per-game topic update that follows runs after that deletion.
                    GlobalScope.launch(Dispatchers.Default) {
                        AlarmDataSource.deleteAll()
                        // On the 10th of a month, the range is the 9th through the 25th; whether
                        // the end day is included depends on getGamesBetween.
                        val start = LocalDate.now().minusDays(1)
                        val end = LocalDate.now().plusDays(15)
                        val games = GameDataSource.instance.getGamesBetween(start, end)
                        games.forEach {
                            PushTopicManager.instance.updateGameTopics(it)
                        }
                        TeamFavorites.removeAllPushNotifications()
                        Sports.instance.markAlarmsStale()
                        AppNotification.notifyGamesUpdated()
                        AnalyticsTracker.logLinkTap("Clear Notifications")
                    }

                    // The dismissal and the snackbar happen at once, before the background work
                    // has finished.
                    dialog.dismiss()

                    NotificationMgr.instance.showSnackBar("Notifications Cleared")
                }
            })
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * The new value is saved here and again in saveAndRestart; the screen picks it up only through
     * that restart.
     */
    private fun toggleDarkTheme() {
        Settings.get.darkTheme = !Settings.get.darkTheme
        Settings.save()
        AnalyticsTracker.logBooleanSetting("Dark Theme", Settings.get.darkTheme)

        saveAndRestart()
    }

    private fun toggleKeepScreenOn() {
        // Not saved here; saveAndRestart performs the save before restarting.
        Settings.get.keepScreenOn = !Settings.get.keepScreenOn
        AnalyticsTracker.logBooleanSetting("Keep Screen On", Settings.get.keepScreenOn)

        saveAndRestart()
    }

    private fun selectThemeColor() {
        val activity = activity

        // If the fragment is detached, the tap does nothing.
        if (activity != null) {
            SelectDialog(
                R.string.select_theme_color_title,
                themeItems,
                activity,
                object : SelectDialog.OnItemSelectedListener {
                    override fun onItemSelected(value: String) {
                        Log.e("SettingsFragment", "**** value $value")
                        // valueOf throws for unknown names; the values offered come from
                        // Theme.name in themeItems, so they match.
                        Settings.get.theme = Theme.valueOf(value)

                        AnalyticsTracker.logSetting("Theme Color", value)

                        saveAndRestart()
                    }
                }
            )
                .show()
        }
    }

    private fun selectTimeZone() {
        val activity = activity
        if (activity != null) {
            // Reading timeZoneItems can trigger the XML parse here if nothing has been cached yet.
            SelectDialog(
                R.string.select_timezone_title,
                timeZoneItems,
                activity,
                object : SelectDialog.OnItemSelectedListener {
                    override fun onItemSelected(value: String) {
                        // Value is either AUTO or a zone id from the XML resource.
                        Settings.get.timeZone = value
                        AnalyticsTracker.logSetting("Time Zone", value)

                        saveAndRestart()
                    }
                }
            )
                .show()
        }
    }

    /**
     * Saving comes first so that the restarted activity reads the new values.
     */
    private fun saveAndRestart() {
        Settings.save()
        mainActivity?.restartWithSettings()
    }

    private fun sendFeedback() {
        AnalyticsTracker.logLinkTap("Feedback")
        Log.d("SettingsFragment", "feedbackClicked, debug id: ${Settings.get.debugId}")

        activity?.let {
            Util.sendFeedback(it)
        }
    }

    /**
     * The safe call skips everything when no manager is returned. The dialog is shown only after
     * it loads and the SDK reports that it should be shown, and load failures are ignored.
     */
    private fun showConsentDialog() {
        val personalInformationManager = MoPub.getPersonalInformationManager()

        personalInformationManager?.loadConsentDialog(object : ConsentDialogListener {
            override fun onConsentDialogLoaded() {
                if (personalInformationManager.shouldShowConsentDialog()) {
                    personalInformationManager.showConsentDialog()
                }
            }
            override fun onConsentDialogLoadFailed(moPubErrorCode: MoPubErrorCode) {}
        })
    }

    /**
     * Follows the same order as the other toggles: flip, save, update the row label and log. Only
     * the position of the label update differs between them.
     */
    private fun toggleShowOdds() {
        Settings.get.showOdds = !Settings.get.showOdds

        oddsValue.setText(if (Settings.get.showOdds) R.string.yes else R.string.no)

        Settings.save()

        AnalyticsTracker.logBooleanSetting("Show Odds", Settings.get.showOdds)
    }

    private fun toggleHideTodayScores() {
        Settings.get.hideTodayScores = !Settings.get.hideTodayScores

        Settings.save()

        AnalyticsTracker.logBooleanSetting("Hide Today's Scores", Settings.get.hideTodayScores)

        hideScoresValue.setText(if (Settings.get.hideTodayScores) R.string.yes else R.string.no)
    }

    private fun toggleShowLogos() {
        Settings.get.showLogos = !Settings.get.showLogos

        Settings.save()

        logosValue.setText(if (Settings.get.showLogos) R.string.yes else R.string.no)

        AnalyticsTracker.logBooleanSetting("Show Logos", Settings.get.showLogos)
    }

    private fun toggleLongTeamNames() {
        Settings.get.showLongTeamNames = !Settings.get.showLongTeamNames

        Settings.save()

        longNameValue.setText(if (Settings.get.showLongTeamNames) R.string.yes else R.string.no)

        AnalyticsTracker.logBooleanSetting("Show Long Names", Settings.get.showLongTeamNames)
    }

    /**
     * The action used here is marked for API 26. In this class, its only caller is the row that
     * onViewCreated shows only when Util.isNotificationsSupported is true.
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun openNotificationSettings() {
        val intent = Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, SportsApp.application.applicationContext.packageName)
        }

        startActivity(intent)
    }

    companion object {
        /**
         * Stored in Settings.get.timeZone in place of a zone id, listed first in the picker and
         * labelled with the current time.
         */
        const val AUTO = "auto"

        /**
         * The values passed to showTV and showRadio by the channel dialogs.
         */
        const val CHANNEL_GAME_LIST = "game_list"
        const val CHANNEL_GAME_SCREEN = "game_screen"
        const val CHANNEL_GAME_SCREEN_AND_LIST = "game_screen_list"
        const val CHANNEL_NONE = "none"
    }
}
