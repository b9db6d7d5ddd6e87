/*
 * Sets up process-wide services when the app starts and remembers the current SportsActivity. The
 * constructor publishes the instance through the companion property, so other code can reach the
 * application statically. getActivity falls back to the application itself when no SportsActivity
 * is set. onCreate stops early inside the Audience Network ad process; otherwise it initializes
 * Joda, the database helper, crash reporting, the notification channel, Firebase, Flurry and the
 * ad SDKs, in that order. Joda, Firebase, Flurry and each ad adapter catch and log their own
 * failures, so one failing SDK does not stop the later ones.
 */
package com.pelrorex.schedules.library

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.facebook.ads.AudienceNetworkAds
import com.flurry.android.FlurryAgent
import com.google.firebase.FirebaseApp
import com.pelrorex.schedules.library.ads.banner.AdMobAdapter
import com.pelrorex.schedules.library.ads.banner.AmazonAdapter
import com.pelrorex.schedules.library.ads.banner.FacebookAdapter
import com.pelrorex.schedules.library.ads.banner.MoPubAdapter
import com.pelrorex.schedules.library.ads.banner.MobFoxAdapter
import com.pelrorex.schedules.library.ads.banner.PubMaticAdapter
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.notification.GameAlarmManager
import com.pelrorex.schedules.library.peristence.SQLDatabaseHelper
import com.pelrorex.schedules.library.ui.activities.SportsActivity
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import io.fabric.sdk.android.Fabric
import net.danlew.android.joda.JodaTimeAndroid
import java.util.UUID

class SportsApp : MultiDexApplication() {
    /**
     * Written only through setActivity, and null whenever the last activity passed was null or was
     * not a SportsActivity.
     */
    var sportsActivity: SportsActivity? = null
        private set

    companion object {
        /**
         * Assigned during construction, before attachBaseContext and onCreate run; reading it
         * before any instance exists throws UninitializedPropertyAccessException.
         */
        lateinit var application : SportsApp
            private set

        /**
         * The resumed activity, or the application while none is resumed.
         */
        fun getActivity(): Context = application.sportsActivity ?: application
    }

    init {
        application = this // lateinit var init and static access
    }

    fun setActivity(appCompatActivity: AppCompatActivity?) {
        // The safe cast means that passing null or any other AppCompatActivity clears the
        // reference instead of throwing.
        sportsActivity = (appCompatActivity as? SportsActivity)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // The Audience Network SDK runs its own process, which also creates this Application;
        // returning here skips every later setup step in that process.
        if (AudienceNetworkAds.isInAdsProcess(this)) return
        initializeJoda()
        // Read only for the side effect of creating the helper at startup; the value is discarded.
        SQLDatabaseHelper.helper
        initializeCrashlytics()
        initializeNotifications()
        initializeFirebase()
        initializeFlurry()
        initializeAds()
    }

    /**
     * Each adapter has its own try that catches Throwable, so even an Error from one SDK is logged
     * as a warning and the remaining adapters still initialize.
     */
    private fun initializeAds() {
        try {
            AdMobAdapter.initializeAds()
        } catch(ex: Throwable) {
            Log.w(SportsApp::class.java.simpleName, "initializeAds, AdMobAdapter", ex)
        }
        try {
            MoPubAdapter.initializeAds(this)
        } catch(ex: Throwable) {
            Log.w(SportsApp::class.java.simpleName, "initializeAds, MoPubAdapter", ex)
        }
        try {
            AmazonAdapter.initializeAds()
        } catch(ex: Throwable) {
            Log.w(SportsApp::class.java.simpleName, "initializeAds, AmazonAdapter", ex)
        }
        try {
            PubMaticAdapter.initializeAds()
        } catch(ex: Throwable) {
            Log.w(SportsApp::class.java.simpleName, "initializeAds, PubMaticAdapter", ex)
        }
        try {
            MobFoxAdapter.init(this)
        } catch(ex: Throwable) {
            Log.w(SportsApp::class.java.simpleName, "initializeAds, MobFoxAdapter", ex)
        }
        try {
            FacebookAdapter.initializeAds(this)
        } catch(ex: Throwable) {
            Log.w(SportsApp::class.java.simpleName, "initializeAds, FacebookAdapter", ex)
        }
    }

    private fun initializeCrashlytics() {
        // Crash reporting is disabled in debug builds, so only non-debug runs send reports.
        val core = CrashlyticsCore.Builder()
                .disabled(Util.isDebug()).build()
        val crashlytics = Crashlytics.Builder().core(core).build()
        val apiKey = getString(R.string.parent_app_id)

        // A non-empty parent_app_id is passed to Fabric as the app identifier; when it is empty,
        // Fabric starts with just the kit.
        if (!TextUtils.isEmpty(apiKey)) {
            val concreteBuilder = Fabric.Builder(this)
            concreteBuilder.kits(crashlytics)
            concreteBuilder.appIdentifier(apiKey)
            val kits = concreteBuilder.build()
            Fabric.with(kits)
        }
        else {
            Fabric.with(this, crashlytics)
        }

        // These keys are set after Fabric has started; any exception is logged and also sent to
        // Crashlytics, and the setup above stays in place.
        try {
            Crashlytics.setString("type", Sports.instance.favoriteTeamKey)
            Crashlytics.setString("store", "google")
            Crashlytics.setString("locale", Util.getLocaleTag())
            Crashlytics.setString("timezone", Util.getDateTimeZone().id ?: "unknown")
            Crashlytics.setString("package", SportsApp.application.packageName)

            val debugId = Settings.get.debugId
            // A missing debugId is replaced by the first 8 characters of a random UUID, which are
            // all hex digits because the first hyphen comes at index 8. The value is saved in
            // Settings, so later launches reuse the same identifier.
            val id = if (TextUtils.isEmpty(debugId)) {
                UUID.randomUUID().toString().substring(0, 8)
                        .apply {
                            Settings.get.debugId = this
                            Settings.save()
                        }
            } else debugId
            Crashlytics.setUserIdentifier(id)
        } catch (ex: Exception) {
            Log.e(SportsApp::class.java.simpleName, "initializeCrashlytics: ", ex)
            Crashlytics.logException(ex)
        }
    }
    
    private fun initializeFirebase() {
        try {
            FirebaseApp.initializeApp(this)
        } catch(ex: Exception) {
            Log.e(SportsApp::class.java.simpleName, "initializeFirebase", ex)
        }
    }

    private fun initializeFlurry() {
        try {
            // Flurry logging is on only in debug builds, and the session listener does nothing.
            FlurryAgent.Builder()
                    .withLogEnabled(Util.isDebug())
                    .withListener { }
                    .build(this, getString(R.string.key_flurry_api))
        } catch(ex: Exception) {
            Log.e(SportsApp::class.java.simpleName, "initializeFlurry", ex)
        }
    }

    private fun initializeJoda() {
        try {
            JodaTimeAndroid.init(this)
        } catch(ex: Exception) {
            Log.e(SportsApp::class.java.simpleName, "initializeJoda", ex)
        }
    }
    
    private fun initializeNotifications() {
        // Not wrapped in try, so an exception here ends onCreate before Firebase, Flurry and the
        // ads are set up.
        GameAlarmManager.createGeneralChannel(this)
    }
}
