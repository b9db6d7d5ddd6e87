/*
 * Shows stat leaders as a tabbed pager with one page per category, and switches between player and
 * team data according to the shared Sports.instance.isLiveUpdatesEnabled flag, which a tap on the
 * title flips. onViewCreated builds the pager and tabs from cached stats, then downloads fresh
 * stats in apiScope and afterwards shows either the pager or the empty view. Later updates arrive
 * through onStatsUpdated, which rebuilds the tabs and refreshes the pages. statsMap, categories
 * and currentTabPosition all read the flag on every access, so their values change as soon as the
 * flag flips. A separate tab index per mode lets a toggle return to the category last viewed in
 * that mode.
 */
package com.pelrorex.schedules.library.ui.stats

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import com.google.android.material.tabs.TabLayout
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.stats.TopStat
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiCoroutineContexts
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.adapter.SafeStatePagerAdapter
import com.pelrorex.schedules.library.ui.fragments.SportsBaseFragment
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.ui.views.SportsTabLayout
import com.pelrorex.schedules.library.ui.views.SportsViewPager
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Displays stat leaders for players or teams
 */
class StatLeadersFragment : SportsBaseFragment(), AppNotification.StatsListener {

    // Keep track of which tabs we're viewing for player vs team stats
    private var teamTabIndex = 0
    private var playerTabIndex = 0

    // Top stats for the current mode, keyed by category
    private val statsMap: Map<String, List<TopStat>>
        get() {
            // True selects player data and false selects team data; either falls back to an empty
            // map while no stats are loaded.
            return if (Sports.instance.isLiveUpdatesEnabled) {
                Sports.instance.stats?.playerTopStats ?: emptyMap()
            } else {
                Sports.instance.stats?.teamTopStats ?: emptyMap()
            }
        }

    // Returns the current tab position for the appropriate player vs team tabs
    private val currentTabPosition: Int
        get() {
            return if (Sports.instance.isLiveUpdatesEnabled) {
                playerTabIndex
            } else {
                teamTabIndex
            }
        }

    /**
     * Category names for the current mode; their order fixes the position of each tab and page,
     * and the list is empty while no stats are loaded.
     */
    private val categories: List<String>
        get() {
            return if (Sports.instance.isLiveUpdatesEnabled) {
                Sports.instance.stats?.playerCategories ?: emptyList()
            } else {
                Sports.instance.stats?.teamCategories ?: emptyList()
            }
        }

    override val layoutId: Int
        get() = R.layout.fragment_player_stat_leaders

    /**
     * Registered as an observer of the fragment's lifecycle, not the view's, in onViewCreated.
     */
    private val apiScope = ApiLifecycleScope()

    override fun onDestroyView() {
        // Pairs with the addListener call at the end of onViewCreated, so stats notifications stop
        // reaching this fragment once its view is gone.
        AppNotification.removeListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycle.addObserver(apiScope)
        // The banner ad follows the view lifecycle, so it is tied to this view instance rather
        // than to the fragment.
        viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<BannerAdView>(ViewIds.bannerAdView)!!)

        // Tapping the action bar title toggles between player and team stats
        mainActivity?.setClickableTitle(getString(if (Sports.instance.isLiveUpdatesEnabled) R.string.title_player_stats else R.string.title_team_stats), View.OnClickListener { toggleMode() })
        Crashlytics.log("StatLeaders Opened")

        requireView().findViewById<SportsViewPager>(ViewIds.viewPager)!!.adapter = StatPagerAdapter()
        // Keeps up to three pages on each side of the current page alive, so moving between nearby
        // categories does not recreate their fragments.
        requireView().findViewById<SportsViewPager>(ViewIds.viewPager)!!.offscreenPageLimit = 3

        requireView().findViewById<SportsTabLayout>(ViewIds.tabLayout)!!.setupWithViewPager(requireView().findViewById<SportsViewPager>(ViewIds.viewPager))
        requireView().findViewById<SportsTabLayout>(ViewIds.tabLayout)!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Also fires when updateTabs adds a tab with selection set, which overwrites the index
            // for whichever mode is active at that moment.
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (Sports.instance.isLiveUpdatesEnabled) {
                    playerTabIndex =  requireView().findViewById<SportsTabLayout>(ViewIds.tabLayout)!!.selectedTabPosition
                } else {
                    teamTabIndex =  requireView().findViewById<SportsTabLayout>(ViewIds.tabLayout)!!.selectedTabPosition
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        updateTabs()
        // With no cached stats the toolbar is reset; otherwise the pages are refreshed from the
        // cache before the download below finishes.
        if (statsMap.isEmpty()) {
            mainActivity?.resetToolbar()
        } else {
            refreshData(false)
        }
        AppNotification.addListener(this)

        // Re-download stats
        apiScope.launch {
            try {
                val stats = ApiClient.getStats()
                // Replaces the shared stats, which every property of this fragment reads.
                Sports.instance.updateFromStatsResponse(stats)
            } catch (e: Throwable) {
                NetworkErrorReporter.instance.logError("PlayerStatsLeadersFrag", "fetchStats", e)
            } finally {
                // Runs after both success and failure, on the main context because it touches
                // views, so the view ends up showing either the pager or the empty view.
                withContext(ApiCoroutineContexts.main) {
                    mainActivity?.clearToolbar()
                    updateVisibility()
                }
            }
        }

        AnalyticsTracker.instance.logScreenView("Stat Leaders")
    }

    /**
     * Called through AppNotification while this fragment is registered as a listener.
     */
    override fun onStatsUpdated() {
        mainActivity?.clearToolbar()
        updateTabs()
        refreshData(false)
    }

    private fun refreshData(notifyChildren: Boolean) {
       // notifyDataSetChanged makes the pager ask the adapter for its count again, for example
       // after a toggle changes the number of categories.
       view?.findViewById<SportsViewPager>(ViewIds.viewPager)?.adapter?.notifyDataSetChanged()
        AppNotification.notifyChildStatsUpdated(notifyChildren)
    }

    /**
     * Shows exactly one of the pager and the empty view, chosen by whether the current mode has
     * any top stats.
     */
    private fun updateVisibility() {
        if (statsMap.isEmpty()) {
           requireView().findViewById<SportsViewPager>(ViewIds.viewPager)!!.visibility = View.GONE
           requireView().findViewById<TextView>(ViewIds.emptyView)!!.visibility = View.VISIBLE
        } else {
           requireView().findViewById<SportsViewPager>(ViewIds.viewPager)!!.visibility = View.VISIBLE
           requireView().findViewById<TextView>(ViewIds.emptyView)!!.visibility = View.GONE
        }
    }

    private fun toggleMode() {
        // Flipping the flag switches statsMap, categories and currentTabPosition to the other mode
        // at once.
        Sports.instance.isLiveUpdatesEnabled = !Sports.instance.isLiveUpdatesEnabled
        // Read before the tabs are rebuilt, whose selection would write the old position into it.
        val tabPosition = currentTabPosition
        view?.findViewById<SportsViewPager>(ViewIds.viewPager)?.adapter?.notifyDataSetChanged()
        mainActivity?.supportActionBar?.title = getString(if (Sports.instance.isLiveUpdatesEnabled) R.string.title_player_stats else R.string.title_team_stats)
        updateTabs()
        refreshData(false)
       // Restores the page saved before the tabs were rebuilt, with no scroll animation.
       view?.findViewById<SportsViewPager>(ViewIds.viewPager)?.setCurrentItem(tabPosition, false)
    }

    /**
     * Removes every tab and adds one per category again, selecting the one at currentTabPosition,
     * and hides the tab bar when there are zero or one categories. With 3 categories the tabs are
     * fixed and fill the width; with 6 they scroll and are centered.
     */
    private fun updateTabs() {
        try {
           view?.findViewById<SportsTabLayout>(ViewIds.tabLayout)?.removeAllTabs()
            if (categories.size <= 1) {
               view?.findViewById<SportsTabLayout>(ViewIds.tabLayout)?.visibility = View.GONE
            } else {
               view?.findViewById<SportsTabLayout>(ViewIds.tabLayout)?.visibility = View.VISIBLE
                for ((index, category) in categories.withIndex()) {
                    val tab =  view?.findViewById<SportsTabLayout>(ViewIds.tabLayout)!!.newTab()
                    tab.text = category

                   view?.findViewById<SportsTabLayout>(ViewIds.tabLayout)?.addTab(tab, currentTabPosition == index)
                }

               view?.findViewById<SportsTabLayout>(ViewIds.tabLayout)?.tabGravity = if (categories.size < 5) TabLayout.GRAVITY_FILL else TabLayout.GRAVITY_CENTER
               view?.findViewById<SportsTabLayout>(ViewIds.tabLayout)?.tabMode = if (categories.size < 5) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE

               view?.findViewById<SportsViewPager>(ViewIds.viewPager)?.setCurrentItem(currentTabPosition, true)
            }
        } catch (exception: Exception) {
            // On any failure here the error is logged and reported, and the screen is closed by
            // sending a back press.
            Log.e("PlayerStatsLeadersFrag", "updateTabs", exception)
            Crashlytics.logException(exception)
            if (activity != null) activity!!.onBackPressed()
        }
    }

    /**
     * Reads categories and statsMap on each call, so after notifyDataSetChanged the pages reflect
     * the current mode.
     */
    inner class StatPagerAdapter : SafeStatePagerAdapter(childFragmentManager) {

        override fun getCount(): Int {
            return categories.size
        }

        override fun getItem(position: Int): StatPageFragment {
            return StatPageFragment.newInstance(position, object : StatPageFragment.DataProvider {

                override fun getTopStats(position: Int): List<TopStat> {
                    // The position check returns an empty list for a page that still exists after
                    // a switch to a mode with fewer categories, for example page 4 when only 3
                    // categories remain.
                    return if (position < categories.size) statsMap[categories[position]] ?: emptyList() else emptyList()
                }

                override fun getCategoryTitle(position: Int): String {
                    // Gives the same kind of page an empty title instead of an index failure.
                    return if (position < categories.size) categories[position] else ""
                }

            })
        }

        override fun getPageTitle(position: Int): String {
            return categories[position]
        }
    }

}
