/*
 * Shows league standings in a tabbed ViewPager with one page per entry in the standings list, or
 * an empty-state message when that list is empty. Once the view is created it wires the pager,
 * tabs and banner ad, then registers for standings notifications. Each onResume starts a network
 * fetch that stores results in Sports.get and then refreshes the views on the main context. The
 * onStandingsUpdated callback copies Sports.get.standings into this fragment and tells the pager
 * adapter to rebuild. The listener is added in onViewCreated and removed in onDestroyView, which
 * keeps callbacks within the view's lifetime.
 */
package com.pelrorex.schedules.library.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Standings
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiCoroutineContexts
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.adapter.SafeStatePagerAdapter
import com.pelrorex.schedules.library.ui.fragments.standings.StandingsFragment2
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.ui.views.SportsTabLayout
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StandingsFragment : SportsBaseFragment(), AppNotification.StandingsListener {

    override val layoutId: Int
        get() = R.layout.fragment_standings

    /**
     * Read from Sports.get once at construction and replaced only in onStandingsUpdated, so the
     * adapter and views see a snapshot between notifications.
     */
    var standings: List<Standings> = Sports.get.standings
        private set
    private val apiScope = ApiLifecycleScope()
    private var fetchJob: Job? = null

    private fun updateViews() {
        // Pager and empty view are toggled opposite each other on the same emptiness test, so
        // exactly one of them is visible.
        requireView().findViewById<ViewPager>(ViewIds.viewPager).visibility = if (standings.isEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<AppCompatTextView>(ViewIds.emptyView).visibility = if (standings.isEmpty()) View.VISIBLE else View.GONE

        if (standings.isEmpty()) {
            var emptyMessage = getString(R.string.game_empty_standings)
            // The connection hint is appended only when the list is empty and the device reports
            // offline.
            if (!NetworkErrorReporter.get.isOnline()) {
                emptyMessage += "\n\nPlease check your internet connection"
            }
            requireView().findViewById<AppCompatTextView>(ViewIds.emptyView).text = emptyMessage
        }
    }

    private fun fetchStandings() {
        // With no connectivity no request is made, and the views are redrawn from the current list
        // so the offline message can appear.
        if (!NetworkErrorReporter.get.checkConnectivity()) {
            updateViews()
            return
        }

        // Cancelling the previous job keeps repeated onResume calls from running overlapping
        // fetches.
        fetchJob?.cancel()
        fetchJob = apiScope.launch {
            try {
                val response = ApiClient.getStandings()
                // A null body stores nothing, and standings and polls are stored independently, so
                // one can be missing without blocking the other.
                response.body()?.standings?.let { Sports.get.setStandings(it) }
                response.body()?.polls?.let { Sports.get.setPolls(it) }

                // After a 2000 ms pause the page limit is raised to 2 on the main context; view
                // may already be null here, which the safe call tolerates.
                delay(2000)
                withContext(ApiCoroutineContexts.main) {
                    val viewPager = view?.findViewById<ViewPager>(ViewIds.viewPager)
                    viewPager?.offscreenPageLimit = 2
                }
            } catch (e: Throwable) {
                NetworkErrorReporter.get.logError("StandingsFragment", "fetchStandings", e)
            } finally {
                // Runs after success or any caught error, so the empty state is always
                // re-evaluated when a fetch ends.
                withContext(ApiCoroutineContexts.main) {
                    updateViews()
                }
            }
        }
    }

    /**
     * Reads the fragment's standings list live: the count is its size, titles index into it, and
     * each page receives only its position.
     */
    inner class StandingsPagerAdapter : SafeStatePagerAdapter(childFragmentManager) {

        override fun getItem(position: Int): Fragment {
            return StandingsFragment2.newInstance(position)
        }

        override fun getCount(): Int {
            return standings.size
        }

        override fun getPageTitle(position: Int): String? {
            return standings[position].title
        }
    }

    override fun onStandingsUpdated() {
        Sports.get.standings.let { newStandings ->
            standings = newStandings
            val viewPager = requireView().findViewById<ViewPager>(ViewIds.viewPager)
            viewPager.adapter?.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        fetchStandings()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycle.addObserver(apiScope)
        viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<BannerAdView>(ViewIds.bannerAdView))

        mainActivity?.setTitleRes(R.string.standings)
        requireView().findViewById<View>(ViewIds.tabBorder).setBackgroundColor(
            Settings.get.getTheme().colorWithAlpha(67)
        )
        // ViewPager treats limits below 1 as 1, so initially one neighbouring page is kept until
        // the fetch raises it.
        requireView().findViewById<ViewPager>(ViewIds.viewPager).offscreenPageLimit = 0
        requireView().findViewById<ViewPager>(ViewIds.viewPager).adapter = StandingsPagerAdapter()
        requireView().findViewById<SportsTabLayout>(ViewIds.tabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(ViewIds.viewPager))

        AnalyticsTracker.get.logScreenView("Standings")
        // Registered only after the pager exists, because onStandingsUpdated looks up the pager
        // through requireView.
        AppNotification.addListener(this)

    }

    override fun onDestroyView() {
        // Removed before the view is torn down so no callback can reach requireView without a
        // view.
        AppNotification.removeListener(this)
        super.onDestroyView()
    }

    companion object {
    }
}
