/*
 * Base for the app's content screens: it sets up a window with no title, colors the status bar
 * from the theme, applies the dark or light style and inflates the layout that a subclass
 * supplies. A screen that Android recreates from saved state is not rebuilt; instead it opens
 * SplashActivity and finishes, and isRestored lets subclasses detect that case.
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R

abstract class SportsActivity : BaseActivity() {

    /**
     * Set only when onCreate redirected to the splash screen; subclasses read it through
     * isRestored.
     */
    private var restored: Boolean = false

    abstract val coordinatorLayout: CoordinatorLayout?

    @get:LayoutRes
    protected abstract val layoutResId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature and the theme must both be set before setContentView inflates the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (Util.isLollipop()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // statusBarColor exists only from API 21, hence the version check around it.
            window.statusBarColor = Settings.get.theme.colorWithAlpha(90)
        }
        setTheme(if (Sports.isDarkTheme) R.style.theme_main_dark else R.style.theme_main_light)
        setContentView(layoutResId)
        // a recreated activity goes back through the splash screen
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_RESTORED)) {
            restored = true
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
    }

    override fun onSaveInstanceState(state: Bundle) {
        // Written on every save, so any later recreation carries the flag and takes the redirect
        // in onCreate.
        state.putBoolean(KEY_RESTORED, true)
        super.onSaveInstanceState(state)
    }

    fun onBackNavigation(): Boolean {
        finish()
        return true
    }

    val isRestored: Boolean
        get() = restored

    companion object {
        private const val KEY_RESTORED = "restored"
    }
}
