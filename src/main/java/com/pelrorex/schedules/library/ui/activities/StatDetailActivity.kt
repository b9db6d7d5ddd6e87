/*
 * Shows one statistics category as a list, with a toolbar titled by the category and a banner ad
 * tied to the lifecycle. The category name and index arrive as the "cat" and "index" extras that
 * start builds. Rows load once in onCreate and reload whenever AppNotification reports new stats.
 * The listener stays registered from onCreate until onDestroy.
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.views.SportsToolbar
import com.pelrorex.scores.football.schedule.buffalo.bills.R

import kotlinx.android.synthetic.main.activity_stat_detail.bannerAdView
import kotlinx.android.synthetic.main.activity_stat_detail.coordinatorLayout as coordinatorLayoutView
import kotlinx.android.synthetic.main.activity_stat_detail.sportsToolbar
import kotlinx.android.synthetic.main.activity_stat_detail.statsList

class StatDetailActivity : SportsActivity(), AppNotification.StatsListener {

    override val layoutResId: Int = R.layout.activity_stat_detail

    private val toolbar: SportsToolbar
        get() = sportsToolbar
    override val coordinatorLayout: CoordinatorLayout
        get() = coordinatorLayoutView

    /**
     * Stays empty when no "cat" extra was given; the index defaults to 0 the same way.
     */
    private var category: String = ""
    private var categoryIndex: Int = 0

    /**
     * Chooses player stats when live updates are enabled and team stats otherwise. If stats are
     * not loaded yet, the list is null and the current rows are left as they are. The index is
     * passed to setRows along with the rows.
     */
    override fun onStatsUpdated() {
        val list = (if (Sports.isLiveUpdatesEnabled) Sports.stats?.playerStatsForCategory(category, categoryIndex) else Sports.stats?.teamStatsForCategory(category, categoryIndex))?.toMutableList()
        if (list != null) {
            statsList?.setRows(list, categoryIndex)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The ad view is added as an observer, so it receives this activity's lifecycle events.
        lifecycle.addObserver(bannerAdView)
        categoryIndex = intent.getIntExtra("index", 0)
        category = if (intent.hasExtra("cat")) intent.getStringExtra("cat") else ""
        supportActionBar?.title = category
        // The list is filled before the listener is registered, so the screen shows data even if
        // no update arrives.
        onStatsUpdated()
        AppNotification.addListener(this)
    }

    override fun onDestroy() {
        // Unregistering here keeps AppNotification from calling back into a destroyed activity.
        AppNotification.removeListener(this)
        super.onDestroy()
    }

    companion object {

        private fun createIntent(category: String, index: Int, context: Context): Intent {
            val intent = Intent(context, StatDetailActivity::class.java)
            intent.putExtra("index", index)
            intent.putExtra("cat", category)
            return intent
        }

        /**
         * The public way in: it packs the two extras that onCreate reads.
         */
        fun start(category: String, index: Int, context: Context) {
            context.startActivity(createIntent(category, index, context))
        }
    }
}
