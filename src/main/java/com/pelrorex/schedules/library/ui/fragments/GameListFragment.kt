/*
 * Shows a scrolling list of games, either one week's games grouped by day or one team's full
 * season, and keeps it current while the screen is in front. loadGames reads the active filters
 * and weekKey and picks the games and bye teams from the data sources. buildSchedule or
 * buildTeamSchedule then turns them into a flat list of ListItem rows, and setListItems stores
 * that list in items, adds a banner row and ad rows, and tells the adapter. items is the single
 * list that the adapter and the sticky header layout manager both read. A Timer polls live updates
 * every 15 seconds between onResume and onPause, and AppNotification callbacks trigger reloads.
 */
package com.pelrorex.schedules.library.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.ads.AdManagerListener
import com.pelrorex.schedules.library.ads.Native
import com.pelrorex.schedules.library.ads.NativeAdManager
import com.pelrorex.schedules.library.model.CollegeDivision
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.schedules.library.model.Poll
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.hasAlarm
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.ConferenceDataSource
import com.pelrorex.schedules.library.peristence.DivisionDataSource
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.helpers.relativeDayLong
import com.pelrorex.schedules.library.helpers.setDoubleClickListener
import com.pelrorex.schedules.library.helpers.setSize
import com.pelrorex.schedules.library.helpers.setSizeToEnd
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.activities.TeamListActivity
import com.pelrorex.schedules.library.ui.decor.EdgeSpacingDecoration
import com.pelrorex.schedules.library.ui.global.TeamNotificationBannerView
import com.pelrorex.schedules.library.ui.views.ByeTeamsView
import com.pelrorex.schedules.library.ui.views.GameSectionView
import com.pelrorex.schedules.library.ui.views.GameView
import com.pelrorex.schedules.library.ui.views.TeamByeView
import com.pelrorex.schedules.library.ui.views.ad.AdMobNativeAdView
import com.pelrorex.schedules.library.ui.views.ad.FacebookNativeAdView
import com.pelrorex.schedules.library.ui.views.ad.NativeAdView
import com.pelrorex.schedules.library.ui.views.ad.VerizonNativeAdView
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import kotlinx.android.synthetic.main.fragment_game_list.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.joda.time.LocalDate
import java.util.Timer
import kotlin.concurrent.timerTask

/**
 * Registers itself with AppNotification in onViewCreated and unregisters in onDestroyView, so the
 * games, teams and filter callbacks arrive only while the view exists.
 */
class GameListFragment : SportsBaseFragment(), AppNotification.GamesListener, AppNotification.TeamsListener,
    AppNotification.FilterListener, AdManagerListener {

    override val layoutId: Int
        get() = R.layout.fragment_game_list

    /**
     * Assigned in onViewCreated. Scrolling after a schedule is built goes through it, so a
     * schedule must not be built with scrolling before the view is created.
     */
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * The decoration currently attached to gameList. It is kept so that setListItems can remove it
     * before adding one with new spacing.
     */
    private var itemDecoration: EdgeSpacingDecoration? = null

    /**
     * Coroutine scope for the live update requests. It is added as a lifecycle observer in
     * onViewCreated.
     */
    private val lifecycleScope = ApiLifecycleScope()
    /**
     * Set only between onResume and onPause. Each resume cancels the old timer before starting a
     * new one, so at most one is left scheduled.
     */
    private var refreshTimer: Timer? = null
    private var fetchJob: Job? = null
    /**
     * Time of the last successful live update. The back stack listener skips a refetch when this
     * is under 5 seconds old.
     */
    private var lastFetchTime: Long = 0
    /**
     * Stamped after each onGamesUpdated reload. onTeamsUpdated skips its own reload within 500 ms
     * of it.
     */
    private var lastRefreshTime: Long = 0
    /**
     * Non-null only while a single team's schedule is shown. The adapter uses it to decide whether
     * to bind TeamByeView rows and passes it to each GameView.
     */
    private var selectedTeam: Team? = null
    /**
     * True until the first refreshActivity. That first load is the only one from refreshActivity
     * that logs analytics and scrolls.
     */
    private var firstLoad = true
    /**
     * Only read in the error message that fetchGames logs.
     */
    private var startDate = Sports.findNextGameDate(LocalDate.now())
    private var adManager: NativeAdManager? = null
    /**
     * Name of the week on screen. It is reset to the current week when blank or when filters
     * change, and a "Week" prefix is what enables the bye teams row.
     */
    private var weekKey = Sports.getWeekName(LocalDate.now())
    private var interval: CalendarInterval = CalendarInterval.Day
    /**
     * Replaced as a whole by setListItems, insertAds, removeAdItems and the banner dismissal,
     * never edited in place, and followed each time by an adapter notification.
     */
    private var items: List<ListItem> = emptyList()
    /**
     * Starts at -1, which no computed spacing equals, so the first setListItems always installs a
     * decoration.
     */
    private var appliedSpacing = -1
    /**
     * Kept so that onDestroyView can remove the same listener instance it added.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * The ad manager needs the activity, so it is created here rather than in the constructor. The
     * banner view and the manager both follow the fragment lifecycle, and they are linked in both
     * directions.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adManager = NativeAdManager(this, activity!!)

        lifecycle.addObserver(bannerAdView)
        lifecycle.addObserver(adManager!!)

        bannerAdView.setMgr(adManager!!)
        adManager!!.bannerView = bannerAdView
    }

    /**
     * Releases the ad manager and detaches it from the lifecycle. Setting it to null makes the
     * adapter skip binding ad rows and makes setListItems treat ads as not loaded.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (adManager != null) {
            adManager!!.onDestroy()
            lifecycle.removeObserver(adManager!!)
            adManager = null
        }
    }

    /**
     * Runs before super so the listeners and the toolbar click handlers, which capture this
     * fragment, are cleared while the views still exist.
     */
    override fun onDestroyView() {
        AppNotification.removeListener(this)

        mainActivity?.findViewById<View>(R.id.toolbarNavNext)?.setOnClickListener(null)
        mainActivity?.findViewById<View>(R.id.toolbarNavPrevious)?.setOnClickListener(null)
        backStackListener?.let { fragmentManager?.removeOnBackStackChangedListener(it) }

        super.onDestroyView()
    }

    /**
     * Stops polling whenever the fragment is not resumed.
     */
    override fun onPause() {
        refreshTimer?.cancel()
        super.onPause()
    }

    /**
     * Reloads from the local data first, then starts polling. The first fetch comes 500 ms later
     * and then one every 15 seconds, each on the Timer's own background thread.
     */
    override fun onResume() {
        super.onResume()

        refreshActivity()

        refreshTimer?.cancel()
        val timer = Timer("game")
        timer.scheduleAtFixedRate(timerTask { fetchGames() }, 500, 15_000)
        refreshTimer = timer
    }

    /**
     * A team update that arrives right after a games update would rebuild the same list a second
     * time, so it is dropped when it comes within 500 ms of the last games reload.
     */
    override fun onTeamsUpdated() {
        // Avoid updating the list many times in a row.
        if (System.currentTimeMillis() > lastRefreshTime + 500) {
            reloadGames()
        }
    }

    /**
     * A filter change returns to the current week and reloads with forceRefresh, which logs the
     * filter to analytics and scrolls to the top.
     */
    override fun onFilterUpdated() {
        weekKey = Sports.getWeekName(LocalDate.now())
        reloadGames(true)
    }

    /**
     * Builds the list, registers for notifications, watches the back stack and wires the toolbar
     * arrows to week navigation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.addObserver(lifecycleScope)

        // The handler hands StickyLayoutManager the same items list the adapter shows. Rows that
        // implement StickyHeader, which here are only HeaderItem rows, are the ones it can pin at
        // the top.
        layoutManager = StickyLayoutManager(activity, object : StickyHeaderHandler {
            override fun getAdapterData(): List<*> = items
        })

        val adapter = GameListAdapter()

        gameList.setLayoutManager(layoutManager)
        gameList.adapter = adapter

        AppNotification.addListener(this)

        // When the back stack empties, meaning the user has returned to this list, live data is
        // fetched again unless it is under 5 seconds old. A missing fragmentManager yields -1,
        // which never triggers a fetch.
        fragmentManager?.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                if (activity != null && !activity!!.isFinishing) {
                    val count = fragmentManager?.backStackEntryCount ?: -1
                    if (count == 0) {
                        val delta = System.currentTimeMillis() - lastFetchTime
                        if (delta > 5_000) {
                            fetchGames()
                        }
                    }
                }
            }
        }.also { backStackListener = it })

        // Both arrows only move weekKey and reload. The handlers are cleared in onDestroyView.
        mainActivity?.findViewById<View>(R.id.toolbarNavNext)?.setOnClickListener {
            changeWeek(next = true)
        }

        mainActivity?.findViewById<View>(R.id.toolbarNavPrevious)?.setOnClickListener {
            changeWeek(next = false)
        }
    }

    /**
     * Reloads when the fragment is shown to the user, as happens when a pager brings it on screen.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            refreshActivity()
        }
    }

    /**
     * Public entry point. Its anim argument is passed on as loadGames' forceRefresh.
     */
    fun reloadGames(anim: Boolean = false) {
        loadGames(anim)
    }

    /**
     * Picks the data by filter. A single team filter shows that team's season, any other filters
     * show the filtered games for weekKey, and no filter shows weekKey's games. forceRefresh logs
     * analytics for the team and no-filter cases and makes the builders scroll.
     */
    private fun loadGames(forceRefresh: Boolean) {
        val filters = GameFilter.all

        val games: List<Game>
        selectedTeam = null

        if (weekKey.isBlank()) {
            weekKey = Sports.getWeekName(LocalDate.now())
        }

        if (filters.isNotEmpty()) {
            // A filter on a single team switches to that team's full schedule. If the team id is
            // not in teamsById, nothing is rebuilt and the previous list stays on screen.
            if (filters.size == 1 && filters.first().isTeam) {
                val team = Sports.teamsById[filters.first().value]
                if (team != null) {
                    games = GameDataSource.instance.getGamesForTeam(team)
                    showMessage(if (Settings.get.showLongTeamNames) team.fullName else team.name, isTeam = true)

                    if (forceRefresh) {
                        AnalyticsTracker.instance.logGameListFilter(team.fullName)
                    }

                    selectedTeam = team
                    buildTeamSchedule(games, team, forceRefresh)
                    return
                } else {
                    return
                }
            } else {
                games = GameDataSource.instance.getFilteredGames(filters, weekKey)
                showTitleAndSubtitle(weekKey, describeFilters(filters))
            }
        } else {
            games = GameDataSource.instance.getGamesByWeek(weekKey)
            showMessage(weekKey)

            if (forceRefresh) {
                AnalyticsTracker.instance.logGameListFilter(weekKey)
            }
        }

        // The bye lookup runs only for keys starting with "Week", and its result is copied into an
        // ArrayList so entries can be removed below.
        var byeTeams: MutableList<Int> = if (weekKey.startsWith("Week")) { ArrayList(TeamDataSource.instance.getTeamIdsExcludingWeek(weekKey)) } else { mutableListOf() }
        // With filters active, only bye teams that match a conference, division or team filter
        // stay. Rankings, college division and favorites filters add no ids, so with only those
        // active every known team is removed.
        if (filters.isNotEmpty()) {
            val conferenceIds = filters.filter { it.isConference }.map { it.value }
            val divisionIds = filters.filter { it.isDivision }.map { it.value }
            val teamIds = filters.filter { it.isTeam }.map { it.value }

            // Iterates over a snapshot because byeTeams is modified inside the loop. A team is
            // kept when it matches any conference, division or team filter. Ids missing from
            // teamsById are kept as well.
            byeTeams.toList().forEach {
                val team = Sports.teamsById[it]
                if (team != null) {
                    if (!((conferenceIds.isNotEmpty() && conferenceIds.contains(team.conferenceId)) ||
                            (divisionIds.isNotEmpty() && divisionIds.contains(team.divisionId)) ||
                            (teamIds.isNotEmpty() && teamIds.contains(team.id)))) {
                        byeTeams.remove(it)
                    }
                }
            }
        }

        // forceRefresh becomes scrollToToday, so only forced loads jump to the top.
        buildSchedule(games, byeTeams, forceRefresh)
    }

    /**
     * Builds the subtitle under the week name from one label per filter, joined by ", ". A team
     * missing from teamsById gives an empty label, rankings show the CFP label when polls have CFP
     * and the AP label otherwise, and a college division filter uses its value as an ordinal of
     * CollegeDivision.
     */
    private fun describeFilters(filters: List<GameFilter>): String {
        return filters.map {
            when (it.type) {
                GameFilterType.conference -> ConferenceDataSource.instance.getConferenceById(it.value)?.shortName
                GameFilterType.division -> DivisionDataSource.instance.getDivisionById(it.value)?.displayName
                GameFilterType.team -> Sports.teamsById[it.value]?.name ?: ""
                GameFilterType.rankings -> (if (Sports.polls.hasCFP) Poll.CFP else Poll.AP).label
                GameFilterType.collegeDivision -> CollegeDivision.values()[it.value].label
                GameFilterType.favorites -> "Favorites"
            }
        }.joinToString(", ")
    }

    // region Interface: GamesListener

    override fun onGamesUpdated() {
        // The timestamp is taken after the reload, so onTeamsUpdated measures its 500 ms from the
        // end of this rebuild.
        reloadGames()
        lastRefreshTime = System.currentTimeMillis()
    }

    // endregion

    private fun fetchGames() {
        // No request is made while offline, or when no shown game has started or is about to
        // start.
        if (!NetworkErrorReporter.instance.checkConnectivity()) return

        if (!hasUpcomingGame()) {
            return
        }

        // Cancelling the previous job keeps at most one request in flight. Failures are only
        // logged, and lastFetchTime moves only on success.
        fetchJob?.cancel()
        fetchJob = lifecycleScope.launch {
            try {
                val response = ApiClient.getLiveUpdates()
                lastFetchTime = System.currentTimeMillis()
                Sports.updateFromLiveResponse(response)
            } catch (t: Throwable) {
                NetworkErrorReporter.instance.logError(TAG, "games $startDate", t)
            }
        }
    }

    /**
     * True when some shown game is neither complete nor cancelled and its start minus 5 minutes is
     * already past. For example, a game at 8:00 counts from 7:55 on and keeps counting until it
     * completes.
     */
    private fun hasUpcomingGame(): Boolean {
        if (items.isEmpty()) {
           return false
        }

        items.forEach {
            val game = it as? Game
            if (game != null && !game.isCompleteOrCancelled) {
                if (game.start.minusMinutes(5).isBeforeNow) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Finds the first game that is neither complete nor cancelled. Past index 3 it scrolls to two
     * rows above that game, offset by headerHeight; for example, index 10 scrolls to row 8.
     * Otherwise, including when no such game exists, it scrolls to the top.
     */
    private fun scrollToCurrentGame() {
        var index = 0
        for ((i, item) in items.withIndex()) {
            val game = item as? Game
            if (game != null && !game.isCompleteOrCancelled) {
                index = i
                break
            }
        }

        if (index > 3) {
            layoutManager.scrollToPositionWithOffset(index - 2, headerHeight)
        } else {
            layoutManager.scrollToPositionWithOffset(0, 0)
        }
    }

    /**
     * Shows emptyView in place of the list when there are no rows.
     */
    private fun updateEmptyState() {
        emptyView?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        gameList?.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        if (items.isEmpty()) {
            val message = if (GameFilter.all.isNotEmpty()) {
                getString(R.string.game_list_empty_for_filter)
            } else {
                getString(R.string.game_list_empty)
            }
        }
    }

    /**
     * The first call passes firstLoad as anim, so only that load logs analytics and scrolls. It
     * also selects the first menu item of the main activity.
     */
    private fun refreshActivity() {
        reloadGames(anim = firstLoad)
        firstLoad = false

        mainActivity?.selectFirstMenuItem()
    }

    // Places an ad after the second game and then after every seventh non-ad item.
    private fun insertAds(allItems: List<ListItem>): MutableList<ListItem> {
        // Ad rows already present are copied but not counted, so running this on a list that
        // already holds ads keeps the same spacing.
        val items = mutableListOf<ListItem>()

        var adIndex = 0
        var count = 0
        var index = 0
        var start = 0

        allItems.forEach {
            items.add(it)

            if (it is AdItem) {
                return@forEach
            } else if (it is Game) {
                count += 1
            }

            index++
            if (count == 2 && start == 0) {
                start = index
            }

            // index counts only the non-ad items seen so far. An ad is placed after the item just
            // added whenever index - start is a multiple of 7, counting from the second game.
            if (start > 0 && (index - start) % 7 == 0) {
                items.add(AdItem(adIndex))
                adIndex++
            }
        }

        // With fewer than two games no slot is reached, so one ad is appended at the end of any
        // non-empty list.
        if (adIndex == 0) {
            if (allItems.isNotEmpty()) {
                items.add(AdItem(adIndex))
            }
        }

        return items
    }

    /**
     * Returns a new list and leaves the input unchanged.
     */
    private fun removeAdItems(items: List<ListItem>): MutableList<ListItem> {
        val copy = ArrayList(items)
        copy.removeAll {
            it is AdItem
        }
        return copy
    }

    /**
     * Every call in this file passes withDecoration as false, so decorationSpacing is 0. The
     * decoration is swapped only when that value differs from appliedSpacing, and any failure
     * during the swap is only logged.
     */
    private fun setListItems(allItems: MutableList<ListItem>, withDecoration: Boolean = false) {
        val decorationSpacing = if (withDecoration) spacing else 0
        if (decorationSpacing != appliedSpacing) {
            try {
                itemDecoration?.let {
                    gameList?.removeItemDecoration(it)
                }
                itemDecoration = EdgeSpacingDecoration(decorationSpacing, spacing)
                itemDecoration?.let {
                    gameList?.addItemDecoration(it)
                }
            } catch (e: Exception) {
                Log.w(TAG, "", e)
            }
        }
        appliedSpacing = decorationSpacing

        // adLoaded is read before the banner row is added, and an empty list never gets ads.
        val adLoaded = allItems.isNotEmpty() && adManager != null && adManager!!.isAdLoaded
        if (!allItems.isEmpty()) {
            // The banner row goes at position 0. Dismissing it in the adapter removes index 0,
            // which relies on this order.
            val showBanner = Store.preferences.getBoolean(Store.ShowTeamNotificationBanner.name, false)
            if (showBanner) {
                allItems.add(0, BannerItem())
            }
        }

        // Ad rows are inserted only when the manager already has an ad; otherwise onAdDisplayed
        // adds them later.
        items = if (adLoaded) insertAds(allItems) else allItems
        gameList?.adapter?.notifyDataSetChanged()

        updateEmptyState()
    }

    /**
     * The ordinals serve as RecyclerView view types, so getItemViewType and onCreateViewHolder
     * must map the same values.
     */
    enum class Types {
        Header,
        Bye,
        TeamBye,
        Game,
        Banner,
        Ad,
        AdMob,
        Verizon,
        Facebook,
        Smaato
    }

    // region Recycler View

    interface ListItem

    /**
     * Row for the team notification banner. It carries no data.
     */
    class BannerItem : ListItem

    /**
     * Section title row. Implementing StickyHeader lets StickyLayoutManager pin it, and the date
     * constructor labels it with relativeDayLong.
     */
    class HeaderItem(val text: String) : ListItem, StickyHeader {
        constructor(date: LocalDate) : this(date.relativeDayLong())
    }

    /**
     * ByeItem holds the ids of teams with no game in the week, and TeamByeItem holds a team's bye
     * week number.
     */
    class ByeItem(val ids: List<Int>) : ListItem
    class TeamByeItem(val byeWeek: Int) : ListItem

    /**
     * index is the ad's slot number, which is passed to updateNativeAdView so each ad row is bound
     * by its own position in the ad sequence.
     */
    class AdItem(val index: Int) : ListItem

    /**
     * Inner class, so it reads the fragment's current items on every call, and each replacement of
     * that list must be followed by a notify.
     */
    inner class GameListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The view type of an ad row depends on the network of the ad currently loaded, so one
         * AdItem can map to AdMob, Facebook or the generic ad layout. Any row not matched here,
         * such as a Game, uses the game layout.
         */
        override fun getItemViewType(position: Int): Int {
            return when (val item = items[position]) {
                is HeaderItem -> Types.Header.ordinal
                is AdItem -> {
                    when (adManager?.nativeAd?.type) {
                        Native.AdMob -> Types.AdMob.ordinal
                        Native.Facebook -> Types.Facebook.ordinal
                        else -> Types.Ad.ordinal
                    }
                }
                is ByeItem -> Types.Bye.ordinal
                is TeamByeItem -> Types.TeamBye.ordinal
                is BannerItem -> Types.Banner.ordinal
                else -> Types.Game.ordinal
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * The holders are plain wrappers. Binding picks its branch by the class of the inflated
         * root view, so each layout's root view type must match a branch in onBindViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutId = when (viewType) {
                Types.Header.ordinal -> R.layout.view_list_section
                Types.Ad.ordinal -> R.layout.view_ad_native
                Types.AdMob.ordinal -> R.layout.view_ad_native_admob
                Types.Facebook.ordinal -> R.layout.view_ad_native_facebook
                Types.Smaato.ordinal -> R.layout.view_ad_native_smaato
                Types.Bye.ordinal -> R.layout.view_bye_teams
                Types.TeamBye.ordinal -> R.layout.view_list_team_bye
                Types.Banner.ordinal -> R.layout.view_team_notification_banner
                else -> R.layout.view_game
            }
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(layoutId, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView
            // A when takes the first branch that matches. FrameLayout comes last as the catch-all
            // for ad layouts, so a view that is a FrameLayout subclass matches an earlier branch
            // when one is listed.
            when (view) {
                is GameSectionView -> {
                    val header = items[position] as HeaderItem
                    view.setTitle(header.text)
                }
                is ByeTeamsView -> {
                    val bye = items[position] as ByeItem
                    view.setTeamIds(bye.ids)
                }
                is TeamByeView -> {
                    // Team bye rows are bound only while a team schedule is shown.
                    if (selectedTeam != null) {
                        val bye = items[position] as TeamByeItem
                        view.setWeek(bye.byeWeek)
                    }
                }
                is GameView -> {
                    val game = items[position] as Game
                    view.setGame(game, selectedTeam)
                    // Opens the game on double click instead of single click.
                    view.setDoubleClickListener(View.OnClickListener { GameActivity.start(game.id, it.context) })
                }
                is TeamNotificationBannerView -> {
                    // Either choice on the banner removes the stored flag so it is not added
                    // again, then drops row 0 from a copy of items and notifies a single removal.
                    view.setListener(object : TeamNotificationBannerView.Listener {
                        override fun onAction(showTeams: Boolean) {
                            if (showTeams) {
                                val intent = Intent(view.context, TeamListActivity::class.java)
                                activity?.startActivity(intent)
                            }

                            Store.editor.remove(Store.ShowTeamNotificationBanner.name).commit()
                            items = items.toMutableList().also {
                                it.removeAt(0)
                            }
                            gameList.adapter?.notifyItemRemoved(0)
                        }
                    })
                }
                is NativeAdView, is AdMobNativeAdView,
                is FacebookNativeAdView,
                is VerizonNativeAdView,
                is FrameLayout -> {
                    // Ad rows are bound only while the ad manager exists.
                    val mgr = adManager
                    if (mgr != null) {
                        val ad = items[position] as GameListFragment.AdItem
                        mgr.updateNativeAdView(view, ad.index)
                    }
                }
            }
        }
    }


    /**
     * Moves weekKey one week forward or back and reloads with forceRefresh, which logs analytics
     * and scrolls to the top.
     */
    private fun changeWeek(next: Boolean) {
        weekKey = Sports.getAdjacentWeekName(next, weekKey)
        loadGames(true)
    }

    /**
     * Splits the games into live, today, yesterday, older and upcoming buckets. Day headers are
     * added to the non-today buckets at the first game of each new day, while today gets a single
     * header later.
     */
    private fun buildSchedule(gamesAll: List<Game>, byeTeams: List<Int>, scrollToToday: Boolean) {
        selectedTeam = null

        val live = mutableListOf<Game>()
        val today = mutableListOf<Game>()
        val yesterday = mutableListOf<ListItem>()
        val older = mutableListOf<ListItem>()
        val upcoming = mutableListOf<ListItem>()

        var lastDay: LocalDate? = null
        val todayDate = LocalDate.now()
        val yesterdayDate = LocalDate.now().minusDays(1)

        for (game in sortByStartTime(gamesAll)) {
            // A live game that is not suspended goes to the live bucket with no day header and
            // does not update lastDay.
            val isGameLive = game.isLive && selectedTeam == null && !game.isSuspended

            if (isGameLive) {
                live.add(game)
            } else {
                // Games arrive sorted by day first, so comparing with the previous non-live game's
                // day adds exactly one header per day. For example, two games on Saturday and one
                // on Sunday give two headers.
                val sameDay = lastDay != null && lastDay.isEqual(game.startDay)
                if (!sameDay && selectedTeam == null) {
                    if (!game.startDay.isEqual(todayDate)) {
                        if (game.startDay.isEqual(yesterdayDate)) {
                            yesterday.add(HeaderItem(game.startDay))
                        } else if (game.startDay.isBefore(todayDate)) {
                            older.add(HeaderItem(game.startDay))
                        } else {
                            upcoming.add(HeaderItem(game.startDay))
                        }
                    }
                }
                lastDay = game.startDay

                if (game.startDay.isEqual(todayDate)) {
                    today.add(game)
                } else if (game.startDay.isEqual(yesterdayDate)) {
                    yesterday.add(game)
                } else if (game.startDay.isBefore(todayDate)) {
                    older.add(game)
                } else {
                    upcoming.add(game)
                }
            }
        }

        val items = mutableListOf<ListItem>()

        // Final order: live, today, coming days, yesterday, days before yesterday, then the bye teams row.
        if (!live.isEmpty()) {
            items.add(HeaderItem(Util.getString(R.string.live_now)))
            sortByStatus(live)
            items.addAll(live)
        }

        // The header for today takes its date from the first of today's games.
        if (today.isNotEmpty()) {
            items.add(HeaderItem(today.first().startDay))
        }

        // Re-sorts today's games by status. Live games are sorted the same way above.
        sortByStatus(today)
        items.addAll(today)

        if (upcoming.isNotEmpty()) {
            items.addAll(upcoming)
        }

        if (yesterday.isNotEmpty()) {
            items.addAll(yesterday)
        }

        if (older.isNotEmpty()) {
            items.addAll(older)
        }

        if (byeTeams.isNotEmpty()) {
            items.add(ByeItem(byeTeams))
        }

        setListItems(items)
        if (scrollToToday) {
            // After a forced load the list returns to the top, where the live and today rows are.
            layoutManager.scrollToPositionWithOffset(0, 0)
        }
    }

    /**
     * Keeps the given game order. A season header is inserted before the first preseason, regular
     * season or postseason game, each at most once, and at most one header per game, since the
     * checks are chained.
     */
    private fun buildTeamSchedule(gamesAll: List<Game>, team: Team, scrollToCurrent: Boolean) {
        selectedTeam = team

        var preseason = false
        var regularSeason = false
        var postSeason = false

        val items = mutableListOf<ListItem>()
        val byeWeek = team.byeWeek
        for (game in gamesAll) {
            if (!preseason && game.isPreseason) {
                items.add(HeaderItem("Preseason"))
                preseason = true
            } else if (!regularSeason && game.isRegularSeason) {
                items.add(HeaderItem("Regular Season"))
                regularSeason = true
            } else if (!postSeason && game.isPostSeason) {
                items.add(HeaderItem("Post Season"))
                postSeason = true
            }

            // The bye row goes just before the game whose week is one past the bye. For example,
            // byeWeek 7 places it before the "Week 8" game. A byeWeek of zero or less adds no row.
            if (byeWeek > 0) {
                if ("Week ${byeWeek + 1}" == game.week) {
                    items.add(TeamByeItem(byeWeek))
                }
            }

            items.add(game)
        }

        setListItems(items, withDecoration = false)
        if (scrollToCurrent) {
            scrollToCurrentGame()
        }
    }


    /**
     * Logs the title to Crashlytics, then sets it on the main activity. A message with a newline
     * is split there: the first line is sized at 0.9 through setSize and the rest, from the
     * newline on, at 0.6 through setSizeToEnd.
     */
    private fun showMessage(message: String, isTeam: Boolean = false) {
        Crashlytics.log("Game List: $message")
        val index = message.indexOf("\n")
        if (index == -1) {
            mainActivity?.setTitleAndFlag(message, isTeam)
        } else {
            val text = SpannableString(message)
            text.setSize(0.9f, 0, index)
            text.setSizeToEnd(0.6f, index)
            mainActivity?.setTitleAndFlag(text, isTeam)
        }
    }

    /**
     * Joins the two lines with a newline so that showMessage sizes them differently.
     */
    private fun showTitleAndSubtitle(line1: String, line2: String) {
        showMessage("$line1\n$line2")
    }

    /**
     * Each wrapper asks its inner comparator first and uses its own key only on a tie. The
     * innermost GameDayComparator therefore decides first, then start time, then favorites, then
     * alarms. For example, two games on the same day at the same time put the one with a favorite
     * team first.
     */
    private fun sortByStartTime(gamesAll: List<Game>): List<Game> {
        return gamesAll
            .sortedWith(AlarmComparator(
                    GameStartComparator(
                        FavoriteComparator(
                            GameDayComparator()))))
    }

    /**
     * Orders games by the day they start.
     */
    class GameDayComparator : Comparator<Game> {
        override fun compare(p0: Game, p1: Game): Int {
            return compareValues(p0.startDay, p1.startDay)
        }
    }

    /**
     * Breaks ties of the inner comparator by the exact start time.
     */
    class GameStartComparator(private val comparator: Comparator<Game>) : Comparator<Game> {
        override fun compare(p0: Game, p1: Game): Int {
            val d = comparator.compare(p0, p1)
            return if (d == 0) {
                compareValues(p0.start, p1.start)
            } else d
        }
    }

    /**
     * The arguments are swapped, so games with a favorite home or away team sort before those
     * without.
     */
    class FavoriteComparator(private val comparator: Comparator<Game>) : Comparator<Game> {
        override fun compare(p0: Game, p1: Game): Int {
            val d = comparator.compare(p0, p1)
            return if (d == 0) {
                compareValues(p1.homeTeam?.isFavorite == true || p1.awayTeam?.isFavorite == true,
                    p0.homeTeam?.isFavorite == true || p0.awayTeam?.isFavorite == true)
            } else d
        }
    }

    /**
     * The arguments are swapped, so games with an alarm sort first.
     */
    class AlarmComparator(private val comparator: Comparator<Game>) : Comparator<Game> {
        override fun compare(p0: Game, p1: Game): Int {
            val d = comparator.compare(p0, p1)
            return if (d == 0) {
                compareValues(p1.hasAlarm, p0.hasAlarm)
            } else d
        }
    }

    /**
     * false sorts before true, so games still open come before those that are complete or
     * cancelled.
     */
    class CompletedComparator : Comparator<Game> {
        override fun compare(p0: Game, p1: Game): Int {
            return compareValues(p0.isCompleteOrCancelled, p1.isCompleteOrCancelled)
        }
    }

    /**
     * Same key as FavoriteComparator, used in sortByStatus.
     */
    class FavoriteFirstComparator(private val comparator: Comparator<Game>) : Comparator<Game> {
        override fun compare(p0: Game, p1: Game): Int {
            val d = comparator.compare(p0, p1)
            return if (d == 0) {
                compareValues(p1.homeTeam?.isFavorite == true || p1.awayTeam?.isFavorite == true,
                    p0.homeTeam?.isFavorite == true || p0.awayTeam?.isFavorite == true)
            } else d
        }
    }

    /**
     * Same key as AlarmComparator, used in sortByStatus.
     */
    class AlarmFirstComparator(private val comparator: Comparator<Game>) : Comparator<Game> {
        override fun compare(p0: Game, p1: Game): Int {
            val d = comparator.compare(p0, p1)
            return if (d == 0) {
                compareValues(p1.hasAlarm, p0.hasAlarm)
            } else d
        }
    }

    /**
     * Orders open games before finished ones, then favorites, then alarms. sortWith is stable, so
     * games that tie on all three keep their start time order from sortByStartTime.
     */
    private fun sortByStatus(items: MutableList<Game>) {
        items.sortWith(AlarmFirstComparator(
                FavoriteFirstComparator(
                CompletedComparator())))
    }

    /**
     * Runs on the list's thread through post. Ads are inserted only when no ad rows exist yet, and
     * the list is always refreshed so existing ad rows rebind to the new ad.
     */
    override fun onAdDisplayed() {
        gameList?.post {
            if (items.none { it is AdItem }) {
                items = insertAds(items)
            }

            gameList?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Strips the ad rows once no ad is available, and does nothing when none are shown.
     */
    override fun onAdNotAvailable() {
        if (items.any { it is AdItem }) {
            gameList?.post {
                items = removeAdItems(items)
                gameList?.adapter?.notifyDataSetChanged()
            }
        }
    }

    companion object {
        private const val TAG = "GameListFragment"

        /**
         * 4 dp in pixels, computed once for the class and used as the decoration's spacing.
         */
        private val spacing: Int = ScreenMetrics.instance.dpToPx(4)
        /**
         * Read once when the class is first used, from SportsApp.application's resources.
         */
        private val headerHeight: Int = SportsApp.application.resources
            .getDimension(R.dimen.stats_row_header_height).toInt()
    }

    // endregion
}
