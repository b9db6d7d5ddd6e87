/*
 * Shows one game's detail screen. It looks up the game by the id passed in the intent and binds it
 * to the toolbar, the header and a field view that appears only while the game is live, with five
 * tabs in a pager. While the activity is resumed, a timer calls fetchGame every 15 seconds, which
 * requests the game in a coroutine and hands the response to Sports. Updates that arrive through
 * onGameUpdated replace game when the id matches and refresh the views. onCreate must assign game
 * before refreshViews or the adapter touches it, because it is lateinit.
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.InfoItem
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiCoroutineContexts
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.ui.adapter.SafeStatePagerAdapter
import com.pelrorex.schedules.library.ui.fragments.gamestats.GameMatchupFragment
import com.pelrorex.schedules.library.ui.fragments.gamestats.GamePlaysFragment
import com.pelrorex.schedules.library.ui.fragments.gamestats.GamePlaysFragment2
import com.pelrorex.schedules.library.ui.fragments.gamestats.GameStatsFragment
import com.pelrorex.schedules.library.ui.fragments.gamestats.PlayerStatsFragment
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.ui.views.FootballFieldView
import com.pelrorex.schedules.library.ui.views.GameHeaderView
import com.pelrorex.schedules.library.ui.views.SportsTabLayout
import com.pelrorex.schedules.library.ui.views.SportsToolbar
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

class GameActivity : SportsActivity(), AppNotification.GameListener {

    override val layoutResId: Int = R.layout.activity_game
    override val coordinatorLayout: CoordinatorLayout get() = findViewById(ViewIds.coordinatorLayout)
    private val toolbar get() = findViewById<SportsToolbar>(ViewIds.sportsToolbar)
    private val headerView get() = findViewById<GameHeaderView>(ViewIds.gameHeaderView)
    private lateinit var adapter: GameTabAdapter
    /**
     * Stays null until the game is first seen live; refreshViews then inflates it from its stub
     * and keeps the reference.
     */
    private var footballField: FootballFieldView? = null
    private var refreshTimer: Timer? = null
    private val lifecycleScope = ApiLifecycleScope()
    private var fetchJob: Job? = null
    /**
     * Set true on every resume and false once a fetch gets past the check. The first tick after
     * resuming fetches even a finished game, and later ticks depend on shouldFetch.
     */
    private var canFetch = true
    lateinit var game: Game

    private fun refreshViews() {
        toolbar.bindGame(game)
        headerView.bindGame(game)
        if (game.isLive) {
            // A ViewStub can be inflated only once, so the stub is inflated just the first time
            // and the field is hidden or shown after that.
            if (footballField == null) {
                footballField = findViewById<ViewStub>(ViewIds.footballFieldNewStub).inflate() as FootballFieldView
            }
            footballField?.visibility = View.VISIBLE
            (footballField)?.bindGame(game)
        } else {
            footballField?.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(lifecycleScope)
        lifecycle.addObserver(findViewById<BannerAdView>(ViewIds.bannerAdView))

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        // A missing extra yields 0. An unknown id finishes the activity and returns before game,
        // which is lateinit, or the adapter are used.
        val gid = intent.getIntExtra("gid", 0)
        val g = GameDataSource.getGameById(gid)
        if (g == null) {
            finish()
            return
        }
        game = g
        refreshViews()

        // setup view pager
        adapter = GameTabAdapter()
        val viewPager = findViewById<ViewPager>(ViewIds.viewPager)
        viewPager.adapter = adapter
        viewPager.offscreenPageLimit = 2

        val tabs = findViewById<SportsTabLayout>(ViewIds.tabLayout)
        tabs.setupWithViewPager(findViewById(ViewIds.viewPager))

        // getCount always returns 5, so this branch always makes the tabs scrollable.
        if (adapter.count > 3) {
            findViewById<SportsTabLayout>(ViewIds.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE
        }

        findViewById<SportsTabLayout>(ViewIds.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A tab without text is logged with an empty label.
                AnalyticsTracker.logGameViewTab(game, tab.text ?: "")
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        // select proper page
        val page = if (game.isCancelledOrPostponed)
            0
        else if (game.isComplete)
            adapter.count - 2
        else if (game.hasStarted && game.availablePlays)
            1
        else if (!game.hasStarted)
            0
        else if (!game.availableBoxscore)
            0
        else
            adapter.count - 2
        viewPager.currentItem = page

        InfoItem.showIfNeeded(listOf(InfoItem.GameTeam), this)

        // analytics
        AnalyticsTracker.logGameView(game)
    }

    override fun onPause() {
        // Stops the periodic fetches and update callbacks while the screen is not visible;
        // onResume recreates both.
        refreshTimer?.cancel()
        AppNotification.removeListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AppNotification.addListener(this)

        canFetch = true
        // Any earlier timer is cancelled so that two timers never fetch in parallel. The first
        // tick comes after 500 ms, then one every 15000 ms, on a background thread named "game".
        refreshTimer?.cancel()
        refreshTimer = fixedRateTimer("game", false, initialDelay = 500, period = 15000) {
            fetchGame()
        }
    }

    /**
     * For a start of 19:00, fetching is allowed from 18:55 on. A null result from minusMinutes
     * means no fetch.
     */
    private fun shouldFetch(): Boolean {
        // if the game is over, no reason to hit the server
        if (game.isCompleteOrCancelled)
            return false

        // Only a game that hasn't finished or been cancelled reaches this point; it is fetched
        // from 5 minutes before its start on.
        val interval = game.start.minusMinutes(5)
        return interval?.isBeforeNow ?: false
    }

    private fun fetchGame() {
        // Skips the fetch when offline. Otherwise it proceeds on the first attempt since resuming,
        // or while shouldFetch holds.
        if (!NetworkErrorReporter.checkConnectivity() || (!canFetch && !shouldFetch()))
            return
        canFetch = false

        // Cancels any earlier request, so only the latest fetch job stays active.
        fetchJob?.cancel()
        fetchJob = lifecycleScope.launch {
            // Toolbar calls are switched to the main context because this code is launched from
            // the timer thread. The finally block stops the sync indicator whether the request
            // succeeds or fails.
            withContext(ApiCoroutineContexts.main) { toolbar.showSync() }
            try {
                val response = ApiClient.getGame(game.id)
                Sports.updateFromGameResponse(response)
            } catch (t: Throwable) {
                NetworkErrorReporter.logError("GameActivity", "GameActivity, fetchGames failed for ${game.id}", t)
            } finally {
                withContext(ApiCoroutineContexts.main) { toolbar.stopSync() }
            }
        }
    }

    /**
     * Positions 0 to 4 map to matchup, plays, scores, stats and player stats. getPageTitle and
     * getItem must keep the same order.
     */
    inner class GameTabAdapter() : SafeStatePagerAdapter(supportFragmentManager) {

        override fun getPageTitle(pos: Int): CharSequence? {
            if (pos == 0)
                return getString(R.string.game_tab_matchup)
            if (pos == 1)
                return getString(R.string.game_tab_plays)
            if (pos == 2)
                return getString(R.string.game_tab_scores)
            if (pos == 3)
                return getString(R.string.game_tab_stats)
            // Every position from 4 upward gets the player stats title.
            return getString(R.string.game_tab_player_stats)
        }

        override fun getItem(pos: Int): Fragment {
            return if (pos == 0)
                GameMatchupFragment.newInstance(game)
            else if (pos == 1)
                GamePlaysFragment.newInstance(game)
            else if (pos == 2)
                GamePlaysFragment2.newInstance(game)
            else if (pos == 3)
                GameStatsFragment.newInstance(game)
            else
                PlayerStatsFragment.newInstance(game)
        }

        /**
         * The page chosen in onCreate through count - 2 depends on this fixed count.
         */
        override fun getCount(): Int = 5

    }

    /**
     * Updates for other games are ignored. A match replaces game, so later fetches and tab logging
     * use the new state.
     */
    override fun onGameUpdated(g: Game) {
        if (g.id == game.id) {
            game = g
            refreshViews()
        }
    }

    companion object {

        /**
         * The "gid" key must match the one onCreate reads.
         */
        fun start(gid: Int, context: Context) {
            val intent = Intent(context, GameActivity::class.java)
            intent.putExtra("gid", gid)
            context.startActivity(intent)
        }
    }

}
