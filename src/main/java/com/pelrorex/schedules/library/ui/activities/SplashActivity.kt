/*
 * Shows a tinted launch screen, stores the installed version code, cancels all scheduled game
 * alarms and then opens MainActivity. When needsInitialization reports stale or missing data,
 * Initialization.initialize runs on a background coroutine and reports messages through
 * onProgress. MainActivity then opens after that work finishes or fails; otherwise it opens
 * straight away. The job is cancelled in onDestroy so that a destroyed splash screen does not
 * launch the main screen.
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import com.crashlytics.android.Crashlytics
import com.mopub.common.MoPub
import com.mopub.common.privacy.ConsentDialogListener
import com.mopub.mobileads.MoPubErrorCode
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.global.Initialization
import com.pelrorex.schedules.library.helpers.setFont
import com.pelrorex.schedules.library.helpers.setSize
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.notification.GameAlarmManager
import com.pelrorex.schedules.library.peristence.GdprConsentManager
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R

import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : BaseActivity(), Initialization.ProgressListener {

    /**
     * Held only so onDestroy can cancel the background initialization; it stays null when no
     * initialization was started.
     */
    private var initJob: Job? = null

    companion object {
        private const val TAG = "SplashActivity"
    }

    /**
     * The consent flow and MainActivity start side by side. The dialog is loaded asynchronously
     * and shown only if loading succeeds, while the main activity is started without waiting for
     * it. No dialog is tried when MoPub returns no personal information manager.
     */
    private fun proceedToMain() {
        val personalInformationManager = MoPub.getPersonalInformationManager()
        if (personalInformationManager != null) {
            if (personalInformationManager.shouldShowConsentDialog()) {
                personalInformationManager.loadConsentDialog(object : ConsentDialogListener {
                    override fun onConsentDialogLoaded() {
                        personalInformationManager.showConsentDialog()
                    }

                    override fun onConsentDialogLoadFailed(moPubErrorCode: MoPubErrorCode) {
                    }
                })
            }
        }
        startActivity(createMainIntent())

        Log.d(TAG, "allowPersonalInformation " + GdprConsentManager.canCollectInfo())
    }

    /**
     * Forwards the launching intent's action, when it is non-empty, and its integer "gid" extra to
     * MainActivity, so a launch from a notification or link keeps its target. A "gid" extra that
     * is not an int arrives as -1.
     */
    private fun createMainIntent(): Intent {
        val intent = Intent(this, MainActivity::class.java)

        val mainIntent = this.intent
        val action = mainIntent.action
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action)
        }
        if (this.intent.hasExtra("gid")) {
            intent.putExtra("gid", this.intent.getIntExtra("gid", -1))
        }

        return intent
    }

    /**
     * True when any one of the three checks holds; the first true check short-circuits the rest.
     */
    private fun needsInitialization(): Boolean {
        return Sports.isAppUpdateStale(60) || Sports.isLeagueMissing || Settings.get.isFirstLoad
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        var drawable = AppCompatResources.getDrawable(this, R.drawable.icon)
        val teamColor = ContextCompat.getColor(this, R.color.ic_launcher_foreground)

        splashTagLineView.setTextColor(teamColor)

        splashTagLineView.setTextColor(teamColor)
        // SRC_IN replaces the icon's colored pixels with the team color and keeps its
        // transparency.
        drawable?.colorFilter = PorterDuffColorFilter(teamColor, PorterDuff.Mode.SRC_IN)
        splashTagLineView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)

        // custom font and size for team
        if (!Sports.empty.isBlank()) {
            val team = Sports.empty
            val tagLine = getString(R.string.splash_tagline)
            val teamText = team + "\n" + tagLine
            val span = SpannableString(teamText)
            // The font and the 1.3x size get the range 0 to team.length, which covers only the
            // name on the first line; for a 5-letter name that is indices 0 to 4, leaving the tag
            // line unstyled.
            span.setFont("sans-serif", 0, team.length)
            span.setSize(1.3f, 0, team.length)
            splashTagLineView.setLineSpacing(0f, 1.25f)
            splashTagLineView.text = span
        }

        val currentVersion = Util.getVersionCode()
        // The stored version code is only ever raised, so the save happens once per upgrade and a
        // lower current value never overwrites it.
        if (Settings.get.versionCode < currentVersion) {
            Settings.get.versionCode = currentVersion
            Settings.save()
        }
        // Alarms are cancelled on every launch, whether or not initialization runs.
        GameAlarmManager.cancelAll()
        if (needsInitialization()) {
            initJob = CoroutineScope(Dispatchers.Default).launch {
                // A failure is logged and reported but not rethrown, so the finally block still
                // moves on to MainActivity.
                try {
                    Initialization.initialize(this@SplashActivity)
                } catch (thr: Throwable) {
                    Crashlytics.logException(thr)
                    Log.e(TAG, "initialization", thr)
                } finally {
                    // This switches to the main thread because proceedToMain starts an activity.
                    // isActive is false once onDestroy has cancelled initJob, which keeps a
                    // destroyed splash screen from opening the main screen.
                    withContext(Dispatchers.Main) {
                        if (isActive) {
                            proceedToMain()
                        }
                    }
                }
            }
        } else {
            proceedToMain()
        }
    }

    override fun onDestroy() {
        initJob?.cancel()
        super.onDestroy()
    }

    /**
     * This may be called from the background initialization coroutine, so the update is posted to
     * the UI thread. The null check covers a view that is no longer available.
     */
    override fun onProgress(message: String) {
        Util.runOnUi(this, Runnable {
            if (splashStatusView != null) {
                splashStatusView.text = message
                splashStatusView.visibility = View.VISIBLE
            }
        })
    }
}
