/*
 * Gives activities shared lifecycle hooks. It obtains FirebaseAnalytics in onCreate and registers
 * itself with SportsApp as the current activity while resumed, clearing that on pause. It also
 * keeps a Flurry session open from onStart to onStop.
 */
package com.pelrorex.schedules.library.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelrorex.schedules.library.SportsApp

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set in onCreate, so subclasses must not read it before super.onCreate runs.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    override fun onPause() {
        super.onPause()
        SportsApp.application.setActivity(null)
    }

    override fun onResume() {
        super.onResume()
        SportsApp.application.setActivity(this)
    }

    override fun onStart() {
        super.onStart()
        FlurryAgent.onStartSession(this)
    }

    override fun onStop() {
        super.onStop()
        FlurryAgent.onEndSession(this)
    }
}
