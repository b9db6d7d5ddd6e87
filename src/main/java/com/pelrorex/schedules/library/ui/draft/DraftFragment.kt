/*
 * Shows a draft's picks as a list grouped under sticky round headers, plus a clock view for the
 * pick currently on the clock. While the fragment is resumed, a fixed-rate timer calls fetchDraft
 * every 15 seconds. That call stores the response and hands it to updateItems, which builds the
 * rows and publishes them on the main context. The adapter and the sticky header handler both read
 * the shared items field. Team filter changes from AppNotification rebuild the rows from the
 * cached response without fetching again.
 */
package com.pelrorex.schedules.library.ui.draft

import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.formatTime
import com.pelrorex.schedules.library.helpers.isToday
import com.pelrorex.schedules.library.helpers.relativeDayLong
import com.pelrorex.schedules.library.helpers.setFontToEnd
import com.pelrorex.schedules.library.helpers.setSizeToEnd
import com.pelrorex.schedules.library.model.DraftPick
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiCoroutineContexts
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.network.responses.DraftResponse
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.decor.DividerDecoration
import com.pelrorex.schedules.library.ui.fragments.SportsBaseFragment
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.LocalStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import java.util.Timer
import kotlin.concurrent.fixedRateTimer
import kotlin.math.max

class DraftFragment : SportsBaseFragment(), AppNotification.FilterListener {

    /**
     * Cancelled before each new fetch, so only the latest request goes on to write response and
     * rebuild the list.
     */
    private var fetchJob: Job? = null

    /**
     * Started in onResume and cancelled in onPause, so polling runs only while the fragment is
     * resumed.
     */
    private var refreshTimer: Timer? = null

    /**
     * Marker type for list rows; RoundHeader and DraftItem are the two kinds the adapter handles.
     */
    interface DraftListItem

    /**
     * Becomes true after the first full publish and keeps later refreshes from scrolling the list
     * again.
     */
    private var loaded = false

    /**
     * Last fetched body, kept so a filter change can rebuild the rows; a null body makes
     * updateItems return early and leaves the old rows in place.
     */
    private var response: DraftResponse? = null

    override val layoutId: Int
        get() = R.layout.fragment_draft

    private val scope = ApiLifecycleScope()

    private fun fetchDraft() {
        fetchJob?.cancel()
        fetchJob = scope.launch {
            response = ApiClient
                    .getDraft()
                    .body()
            updateItems()
        }
    }

    /**
     * Replaced as a whole on the main context rather than mutated, and read by both the adapter
     * and the header handler.
     */
    private var items = listOf<DraftListItem>()

    /**
     * Rebuilds from the cached response only; if nothing has been fetched yet, updateItems returns
     * without changes.
     */
    override fun onFilterUpdated() {
        teamIds = LocalStore.instance.draftFilters
        scope.launch {
            updateItems()
        }
    }

    override fun onDestroy() {
        AppNotification.removeListener(this)
        super.onDestroy()
    }

    override fun onPause() {
        refreshTimer?.cancel()
        super.onPause()
    }

    /**
     * Any earlier timer is cancelled first so two timers never run. With an initial delay of 0,
     * the first fetch starts at once. When refreshEnabled is false the timer keeps ticking but
     * does nothing.
     */
    override fun onResume() {
        super.onResume()
        refreshTimer?.cancel()
        refreshTimer = fixedRateTimer(name = "draft", daemon = false, initialDelay = 0, period = 15_000) {
            if (refreshEnabled) {
                fetchDraft()
            }
        }
    }

    /**
     * Starts true so the first tick fetches; after that, updateItems sets it from the round dates.
     */
    private var refreshEnabled = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The scope is tied to the fragment lifecycle, not the view lifecycle, so fetches can
        // finish after the view is gone; updateItems copes through its null view checks.
        lifecycle.addObserver(scope)
        viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<BannerAdView>(ViewIds.bannerAdView))

        mainActivity?.applyTitle(Sports.instance.league.shortName + " Draft")

        val listView = requireView().findViewById<RecyclerView>(ViewIds.list)
        // The layout manager pins rows from getAdapterData that implement StickyHeader, which here
        // means RoundHeader.
        listView.layoutManager = StickyLayoutManager(context, object : StickyHeaderHandler {
            override fun getAdapterData(): List<*> {
                return items
            }
        })
        listView.adapter = PickAdapter()
        requireView().findViewById<RecyclerView>(ViewIds.list).addItemDecoration(DividerDecoration())

        AnalyticsTracker.instance.logScreenView("Draft")

        AppNotification.addListener(this)
    }

    /**
     * An empty set means no filter, so every pick is listed.
     */
    private var teamIds = LocalStore.instance.draftFilters

    /**
     * Builds the rows and the clock state from response in one pass over the picks. Round numbers
     * are 1-based and index data.rounds. A header is added whenever a pick's round differs from
     * the one before, so picks are expected to be grouped by round.
     */
    private suspend fun updateItems() {
        val data = response ?: return

        // Keep polling only while one of the rounds takes place today
        refreshEnabled = data.rounds.firstOrNull { it.isToday() } != null

        val lastRound = data.lastRoundAvailable
        val firstRound = data.firstRoundAvailable

        val availablePicks = data.picks

        val items = ArrayList<DraftListItem>()

        var lastRoundInserted = 0
        var scrollIdx = 0

        var prevPick: DraftPick? = null
        var clockPick: DraftPick? = null
        var lastPick: DraftPick? = null
        var nextPick: DraftPick? = null

        availablePicks.forEach { pick ->
            if (pick.round != lastRoundInserted) {
                val roundDate = data.rounds[pick.round - 1]
                items.add(RoundHeader(pick.round, roundDate))
                lastRoundInserted = pick.round
                // Remembers the header row of the first available round for the initial scroll.
                // Example: with a round 1 header at 0 and 32 picks at 1 to 32, a firstRound of 2
                // gives a scrollIdx of 33.
                if (lastRoundInserted == firstRound) {
                    scrollIdx = items.size - 1
                }
            }
            items.add(DraftItem(pick = pick))
            // Checked before clockPick is set in this iteration, so nextPick is the pick after the
            // clock pick. Example: if picks 1 and 2 are drafted, pick 3 is on the clock, pick 2
            // becomes lastPick if it is in the same round, and pick 4 becomes nextPick.
            if (nextPick == null && clockPick != null && lastRound >= pick.round) {
                nextPick = pick
            }
            // The clock pick is the first undrafted pick in a round no later than lastRound.
            if (clockPick == null && !pick.drafted && lastRound >= pick.round) {
                clockPick = pick
                if (prevPick?.round == pick.round) {
                    lastPick = prevPick
                }
            }
            prevPick = pick
        }

        // With a team filter, the list only shows the picks of the selected teams
        if (teamIds.isNotEmpty()) {
            items.clear()
            lastRoundInserted = 0
            scrollIdx = 0
            availablePicks.filter { teamIds.contains(it.teamId) }.forEach { pick ->
                if (pick.round != lastRoundInserted) {
                    val roundDate = data.rounds[pick.round - 1]
                    items.add(RoundHeader(pick.round, roundDate))
                    lastRoundInserted = pick.round
                    if (lastRoundInserted == firstRound) {
                        scrollIdx = items.size - 1
                    }
                }
                items.add(DraftItem(pick = pick))
            }
        }


        withContext(ApiCoroutineContexts.instance.main) {
            this@DraftFragment.items = items
            view?.findViewById<RecyclerView>(ViewIds.list)?.adapter?.notifyDataSetChanged()
            // If the clock view cannot be found, the rest is skipped, including the scroll and
            // setting loaded.
            val clockLayout = view?.findViewById<DraftClockView>(ViewIds.clockLayout) ?: return@withContext

            val pick = clockPick
            if (pick != null) {
                clockLayout.update(pick, lastPick, nextPick)
                clockLayout.visibility = View.VISIBLE
            } else {
                clockLayout.visibility = View.GONE
            }

            // Only the first publish scrolls, and only when the target header lies past the first
            // two rows.
            if (!loaded) {
                if (scrollIdx > 1) {
                    view?.findViewById<RecyclerView>(ViewIds.list)?.layoutManager?.let { it as? LinearLayoutManager }?.run {
                        scrollToPositionWithOffset(max(scrollIdx, 0), 0)
                    }
                }
            }
            loaded = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class PickAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Type 1 marks a RoundHeader; onCreateViewHolder maps it to the round layout and every
         * other type to the item layout.
         */
        override fun getItemViewType(position: Int): Int {
            val item = items[position]
            return if (item is RoundHeader) {
                return 1
            } else {
                0
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            if (item is DraftItem) {
                (holder.itemView as DraftItemView).pick = item.pick
            } else if (item is RoundHeader) {
                // The date and time line is added only when the date is still ahead. It is set
                // smaller and in a light font, starting from the character after the first
                // newline.
                if (item.date != null && item.date.isAfterNow) {
                    val text = "Round ${item.round}\n${item.date.relativeDayLong()} ${item.date.formatTime()}"
                    val fontText = SpannableString(text)
                    // Example: "Round 3\n…" has its newline at index 7, so the styling starts at
                    // 8.
                    val firstNewLine = text.indexOf("\n")+1
                    fontText.setSizeToEnd(.85f, firstNewLine)
                    fontText.setFontToEnd("sans-serif-light", firstNewLine)
                    (holder.itemView as TextView).text = fontText
                } else {
                    (holder.itemView as TextView).text = "Round ${item.round}"
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = when (viewType) {
                1 -> R.layout.view_draft_round
                else -> R.layout.view_draft_item
            }
            // The binding casts itemView to DraftItemView or TextView, so each layout's root view
            // must be of that type.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
        }
    }

    /**
     * Two items are equal when their picks are equal, and the hash follows the pick's hash.
     */
    class DraftItem(val pick: DraftPick) : DraftListItem {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as DraftItem

            if (pick != other.pick) return false

            return true
        }

        override fun hashCode(): Int {
            return pick.hashCode()
        }
    }

    /**
     * Implements StickyHeader so the layout manager pins it, and it keeps default reference
     * equality.
     */
    inner class RoundHeader(val round: Int, val date: DateTime?) : DraftListItem, StickyHeader

}
