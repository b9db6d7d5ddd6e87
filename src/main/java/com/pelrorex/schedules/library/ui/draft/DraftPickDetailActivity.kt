/*
 * Shows a full draft-pick profile for the id passed in the intent. onCreate reads the id, sets up
 * the toolbar and starts fetchDetails, which loads the pick in apiScope and then fills the views
 * on the main context. A missing response body closes the screen instead. populateViews reads the
 * lateinit pick, so it must run only after fetchDetails has stored it. The companion launch is the
 * entry point other views use, passing an overall pick number.
 */
package com.pelrorex.schedules.library.ui.draft

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.DraftPick
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiCoroutineContexts
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.ui.activities.SportsActivity
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.ui.views.SportsToolbar
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import com.squareup.picasso.Picasso
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DraftPickDetailActivity : SportsActivity() {

    override val layoutResId: Int = R.layout.activity_draft_pick_detail
    override val coordinatorLayout: CoordinatorLayout
        get() = findViewById(ViewIds.coordinatorLayout) as CoordinatorLayout
    /**
     * Added as a lifecycle observer in onCreate before fetchDetails launches into it.
     */
    private val apiScope = ApiLifecycleScope()
    private var draftId: Int = 1
    private lateinit var pick: DraftPick

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(apiScope)
        lifecycle.addObserver(findViewById<BannerAdView>(ViewIds.bannerAdView))
        // The key must match the one written by launch; with no extra present the id falls back to
        // 1.
        draftId = intent.getIntExtra("draft_id", 1)
        findToolbar().let { toolbar ->
            setSupportActionBar(toolbar)
            supportActionBar?.let { it.setDisplayHomeAsUpEnabled(true) }
            // A single space keeps the title blank until populateViews sets the pick's name.
            supportActionBar?.let { it.setTitle(" ") }
        }
        fetchDetails()
    }

    private fun fetchDetails() {
        apiScope.launch {
            // A null body finishes the activity on the main context instead of populating the
            // views, so pick stays unset and populateViews never runs.
            ApiClient.getDraftPick(draftId).body()?.let { pick ->
                this@DraftPickDetailActivity.pick = pick
                // View updates go through the main context: views are only touched on the main thread.
                withContext(ApiCoroutineContexts.main) { populateViews() }
            } ?: withContext(ApiCoroutineContexts.main) { this@DraftPickDetailActivity.finish() }
        }
    }

    private fun findToolbar(): SportsToolbar {
        return findViewById(ViewIds.sportsToolbar)
    }

    private fun populateViews() {
        supportActionBar?.let { it.setTitle(pick.name) }
        // The photo loads only when logos are enabled and the URL is non-blank; a null info, a
        // null or blank URL, or disabled logos hides the image view.
        pick.info?.pictureUrl.takeIf { Settings.get.showLogos && !it.isNullOrBlank() }?.let { url ->
            Picasso.get().load(url).into(findViewById<AppCompatImageView>(ViewIds.profileImgView))
        } ?: run {
            findViewById<AppCompatImageView>(ViewIds.profileImgView).visibility = View.GONE
        }
        // Uses the same "position • school" format as the second line of
        // DraftItemView.buildPickTitle.
        findViewById<AppCompatTextView>(ViewIds.schoolView).text = "${pick.position} \u2022 ${pick.school}"
        findViewById<AppCompatTextView>(ViewIds.infoView).text = "${pick.height}, ${pick.weight}\n${pick.homeTown}"
        if (Settings.get.showLogos) {
            findViewById<AppCompatImageView>(ViewIds.logoView).setImageDrawable(pick.team?.logoDrawable)
        } else {
            findViewById<AppCompatImageView>(ViewIds.logoView).visibility = View.GONE
        }
        findViewById<AppCompatTextView>(ViewIds.teamView).text = pick.team?.nameModified.toString()
        findViewById<AppCompatTextView>(ViewIds.pickView).text = "Round ${pick.round}, Pick ${pick.roundPick}"
        findViewById<AppCompatTextView>(ViewIds.summaryView).text = pick.info?.summary
        findViewById<AppCompatTextView>(ViewIds.analysisText).text = pick.info?.analysis
    }

    companion object {
        /**
         * DraftItemView passes the overall pick number here, which onCreate reads back under the
         * same key as the id to fetch.
         */
        fun launch(draftId: Int, context: Context) {
            Intent(context, DraftPickDetailActivity::class.java).apply {
                putExtra("draft_id", draftId)
                context.startActivity(this)
            }
        }
    }
}
