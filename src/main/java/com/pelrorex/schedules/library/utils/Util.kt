package com.pelrorex.schedules.library.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.ConfigurationCompat
import com.crashlytics.android.Crashlytics
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Sport
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import java.io.File
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

object Util {

    /**
     * Read once, when Util is first used.
     */
    private val debuggable = (SportsApp.application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    private val isOreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    private val isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    private val isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

    /**
     * The check runs at most once per process. The flag is set even when services are unavailable,
     * so the prompt is never repeated.
     */
    private var playServicesChecked = false

    /**
     * @param resId Local resource id
     * @return String from Strings using current locale.
     */
    fun getString(resId: Int): String {
        return SportsApp.application.getString(resId)
    }

    /**
     * Send an email with predefined subject, etc. The version code
     * is included in the subject.
     */
    fun sendFeedback(activity: Activity) {

        val subject = "Feedback for ${Sports.instance.league.shortName} Scores v8.5.8 " +
                "(${Settings.get.debugId}) nfl"

        sendEmail(activity,
            "Send Feedback",
            getString(R.string.support_email),
            subject
        )

        Crashlytics.logException(RuntimeException())
    }

    fun installedFromGooglePlay(): Boolean {
        try {
            val installer = SportsApp.application.packageManager.getInstallerPackageName(SportsApp.application.packageName)
            if (installer != null) {
                // Only these installer package names count. A null installer or a lookup error
                // gives false.
                val validList = listOf("com.android.vending", "com.google.android.feedback")
                return validList.contains(installer)
            }
        } catch (ex: Exception) {
            Log.w("KUtil", "installedFromGooglePlay", ex)
        }

        return false
    }


    fun getLocale() : Locale {
        val locale: Locale
        val configuration = SportsApp.application.resources.configuration
        // Uses the first configured locale, and falls back to en_US when the list is empty.
        locale = ConfigurationCompat.getLocales(configuration)[0] ?: Locale("en", "US")
        return locale
    }

    fun getLocaleTag() : String {
        return getLocale().toString()
    }

    private var cachedZone: DateTimeZone? = null

    /**
     * Get Joda time zone and set as default time zone too
     */
    fun getDateTimeZone(): DateTimeZone {

        // The cached zone is returned until resetTimeZone is called, so changes to the setting
        // take effect only after a reset.
        cachedZone?.let { return it }

        val timeZoneSetting = Settings.get.timeZone
        val zone: DateTimeZone =
            if (timeZoneSetting == "auto") {
                defaultTimeZone()
            }
            else {
                val id = timeZoneSetting
                DateTimeZone.forID(id)
            }

        cachedZone = zone

        // Side effect: this changes Joda's default zone for the whole process, so every later
        // default-zone date calculation uses it.
        DateTimeZone.setDefault(zone)
        return zone
    }

    fun resetTimeZone() {
        // The next getDateTimeZone call re-reads the setting and sets the Joda default again.
        cachedZone = null
    }

    /**
     * @return Version code for app
     */
    fun getVersionCode(): Int {
        try {
            // Returns 0 when the package lookup fails.
            return SportsApp.application.packageManager.getPackageInfo(SportsApp.application.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            // ignore
            return 0
        }

    }

    /**
     * @return Version name for app
     */
    fun getVersionName(): String {
        try {
            return SportsApp.application.packageManager.getPackageInfo(SportsApp.application.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // ignore
            return ""
        }

    }

    fun isDebug(): Boolean {
        return debuggable
    }

    fun isKitKat(): Boolean {
        return isKitKat
    }

    fun isLollipop(): Boolean {
        return isLollipop
    }

    fun isOreoOrLater(): Boolean {
        return isOreo
    }

    fun isSpanishOrPortuguese(): Boolean {
        // Compares ISO language codes only, so every region variant, such as pt_BR or es_MX,
        // counts.
        return getLocale().language == "es" || getLocale().language == "pt"
    }

    fun isTablet(): Boolean {
        val res = SportsApp.application.resources
        // The size constants are ordered, so both large and xlarge screens pass.
        return (res.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun runOnUi(activity: Activity?, r: Runnable) {
        if (activity == null) return
        // A finishing activity silently drops the runnable.
        if (activity.isFinishing) return

        // Runs immediately when already on the UI thread, otherwise posts to it
        activity.runOnUiThread(r)
    }

    fun runOnUi(activity: Activity?, r: Runnable, delayMilliSeconds: Int): Job? {
        if (activity == null) {
            return null
        }

        // Each call uses a fresh scope that is not tied to the activity; the returned Job is the
        // only way to cancel it. The finishing check runs after the delay.
        return CoroutineScope(Dispatchers.Default).launch {
            delay(delayMilliSeconds.toLong())
            runOnUi(activity, r)
        }
    }

    /**
     * @param activity
     * @param chooserTitle
     * @param email Email address of recipient
     * @param subject Subject of email
     * @param text Html text to be placed in email
     * @param file File to be attached to email - optional
     * @return true if email client app chosen
     */
    fun sendEmail(activity: Activity,
                  chooserTitle: String,
                  email: String? = null,
                  subject: String? = null,
                  text: String? = null,
                  file: File? = null) : Boolean {
        val intent = Intent(Intent.ACTION_SEND)
        // This MIME type steers the chooser toward mail apps.
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        if (email != null) {
            val addressList = arrayOf(email)
            intent.putExtra(Intent.EXTRA_EMAIL, addressList)
        }

        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text))
        }

        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        }

        // With NO_HISTORY, the mail activity is not kept in the back stack once the user leaves
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)

        try {
            activity.startActivity(Intent.createChooser(intent, chooserTitle))
        }
        catch (ex: ActivityNotFoundException) {
            // Returns false when no app handles the intent.
            Toast.makeText(activity, "No email clients installed.", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    /**
     * @return A valid Joda id time zone or a default one
     */
    fun defaultTimeZone(): DateTimeZone {
        try {
            val set = DateTimeZone.getAvailableIDs()
            // The Java default zone is used only if Joda knows its id. Otherwise Joda's own
            // default is used, with a fixed zone as the last resort.
            if (set.contains(TimeZone.getDefault().id)) {
                return DateTimeZone.forID(TimeZone.getDefault().id)
            }
        }
        catch (ignore: Exception) {
            Log.e("KUtil", "defaultTimeZone")
        }

        try {
            return DateTimeZone.getDefault()
        }
        catch (ignore: Exception) {
            Log.e("KUtil", "defaultTimeZone")
            return DateTimeZone.forID("America/New_York")
        }
    }

    /**
     * @return Google Play store listing URL for app
     */
    fun getStoreUrl() : String {
        return "https://play.google.com/store/apps/details?id=com.pelrorex.schedules.football.nfl"
    }

    fun openTerms(context: Context?) {
        if (context == null) return
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.team-schedules.example/terms")))
    }

    fun openPrivacy(context: Context?) {
        if (context == null) return
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.team-schedules.example/privacy")))
    }

    /**
     * Return colorFrom or colorTo depending on theme
     * @param colorFrom If current theme is dark theme, return this value
     * @param colorTo If current theme is light theme, return this value
     * @return Either colorFrom or colorTo depending on theme
     */
    fun selectByTheme(colorFrom: Int, colorTo: Int): Int {
        // In the dark theme the first argument wins.
        return if (Sports.instance.isDarkTheme) colorFrom else colorTo
    }

    /**
     * Return colorFromId or colorToId depending on theme
     * @param colorFromId If current theme is dark theme, return this value
     * @param colorToId If current theme is light theme, return this value
     * @return Either colorFromId or colorToId depending on theme
     */
    fun selectByThemeId(colorFromId: Int, colorToId: Int): Int {
        return if (Sports.instance.isDarkTheme) {
            colorFromId
        } else
            colorToId
    }


    fun snapshotView(view: View, widthMeasureSpec: Int, heightMeasureSpec: Int): Bitmap {
        // The view is measured and then laid out at its measured size before drawing. A zero
        // measured width or height makes createBitmap throw.
        view.measure(widthMeasureSpec, heightMeasureSpec)
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight,
            Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(c)
        return bitmap
    }

    fun getAlarmIcon(ctx: Context, isAlarmSet: Boolean) : Drawable? {
        return AppCompatResources.getDrawable(
            ctx,
            if (isAlarmSet) R.drawable.alarm_on
            else if (Sports.instance.isDarkTheme) R.drawable.alarm_dark
            else R.drawable.alarm_light
        )
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // A drawable without an intrinsic size reports -1, and createBitmap then throws.
        val bmp = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bmp
    }

    fun checkPlayServices(activity: Activity) {
        if (!playServicesChecked) {
            val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SportsApp.application)
            if (code != ConnectionResult.SUCCESS) {
                // Prompts the user to install, update or enable Play services.
                GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity)
            }

            playServicesChecked = true
        }
    }

    fun isValidApp(): Boolean = installedFromGooglePlay()

    /**
     * DateFormat.getBestDateTimePattern exists from API 18.
     */
    fun supportsBestDateTimePattern(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2

    /**
     * The ad SDKs of MobFox and PubMatic need API 19.
     */
    fun isMobFoxEnabled(): Boolean = isKitKat()
    fun isPubMaticSupported(): Boolean = isKitKat()

    /**
     * The per-app notification settings screen exists from Oreo.
     */
    val isNotificationsSupported: Boolean
        get() = isOreoOrLater()

    /**
     * With no league stored yet, the app's own sport (football) is assumed.
     */
    val isFootball: Boolean
        get() = Sports.isLeagueMissing || Sports.league.sport == Sport.football

    fun isBillsTheme(): Boolean = Sports.favoriteTeamKey == "buf"

    /**
     * The info tips are placed for phone layouts, so large screens go without them.
     */
    fun isInfoDisabled(): Boolean = isTablet()

    /**
     * Shows the zone of "auto", e.g. "America/New_York".
     */
    val dateFormatter: DateTimeFormatter
        get() = DateTimeFormat.forPattern("ZZZ").withZone(defaultTimeZone())

    /**
     * Tells the user when the system has notifications turned off for the app, since alarms then
     * never show.
     */
    fun notifyNotificationsEnabled(activity: Activity) {
        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            Toast.makeText(activity, R.string.notifications_disabled, Toast.LENGTH_LONG).show()
        }
    }
}
