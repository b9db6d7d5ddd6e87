/*
 * Shows news in a two-page pager, with team items on page 0 and league items on page 1. fetchNews
 * gets both lists in one API call keyed by a comma-joined id string and stores them in fragment
 * fields. On the main context it then refreshes every live page's adapter and the tab bar.
 * updateEmptyState runs after each fetch attempt, including one that threw. Page RecyclerViews
 * enter and leave pageViews as the pager creates and destroys them, and each NewsItemAdapter reads
 * the shared lists through a getter, so notifying is enough to show new data.
 */
package com.pelrorex.schedules.library.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.NewsItem
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiCoroutineContexts
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.ui.decor.DividerDecoration
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.ui.views.NewsItemView
import com.pelrorex.schedules.library.ui.views.SportsTabLayout
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.schedules.library.utils.NotificationMgr
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import java.net.URLDecoder
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewsFragment : SportsBaseFragment() {

    override val layoutId = R.layout.fragment_news

    private val lifecycleScope = ApiLifecycleScope()
    private var fetchJob: Job? = null
    private val pageViews = mutableListOf<RecyclerView>()
    private var leagueNews = emptyList<NewsItem>()
    private var teamNews = emptyList<NewsItem>()

    /**
     * Rebuilt on each read: the favorite team's id, if any, is added to the set getTeamIds
     * returns, so an id already saved there is not counted twice.
     */
    private val favoriteTeamIds: MutableSet<Int>
        get() = TeamFavorites.getTeamIds().apply { Sports.instance.favoriteTeam?.id?.let { add(it) } }

    override fun onResume() {
        super.onResume()
        // Fetching and tab setup happen only when isMainActivityReady returns false; the tabs are
        // hidden when there are no favorites.
        if(!isMainActivityReady()) {
            fetchNews()
            requireView().findViewById<SportsTabLayout>(ViewIds.tabLayout).visibility = if (favoriteTeamIds.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The API scope observes the fragment's lifecycle, while the banner observes the view's
        // lifecycle.
        lifecycle.addObserver(lifecycleScope)
        viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<BannerAdView>(ViewIds.bannerAdView))
        mainActivity?.setTitleRes(R.string.news)
        requireView().findViewById<SportsTabLayout>(ViewIds.tabLayout).setupWithViewPager(requireView().findViewById(ViewIds.viewPager))
        requireView().findViewById<ViewPager>(ViewIds.viewPager).adapter = NewsPagerAdapter()

        AnalyticsTracker.instance.logScreenView("News")
    }

    private fun fetchNews() {
        if (!NetworkErrorReporter.checkConnectivity()) {
            updateEmptyState()
            return
        }

        // An earlier fetch is cancelled so its response cannot overwrite the lists after a newer
        // request starts.
        fetchJob?.let { it.cancel() }
        fetchJob = lifecycleScope.launch {
            try {
                // Favorites {3, 17} send "3,17"; no favorites send an empty string.
                val response = ApiClient.getNews(favoriteTeamIds.joinToString(","))
                // A null body leaves the previous lists as they were, and a null list within the
                // body becomes empty.
                response.body()?.let {
                    leagueNews = it.league?: emptyList()
                    teamNews = it.team ?: emptyList()
                    withContext(ApiCoroutineContexts.main) {
                        // Only pages the pager has currently instantiated are in pageViews, so
                        // only those are refreshed here.
                        pageViews.forEach { it.adapter?.notifyDataSetChanged() }
                        requireView().findViewById<SportsTabLayout>(ViewIds.tabLayout).visibility = if (teamNews.isEmpty()) View.GONE else View.VISIBLE
                        // Page 0 holds team news; switch to the league page when there is none
                        if(teamNews.isEmpty()) requireView().findViewById<ViewPager>(ViewIds.viewPager)?.setCurrentItem(1, false)
                        requireView().findViewById<ViewPager>(ViewIds.viewPager)?.adapter?.notifyDataSetChanged()
                    }
                }
            }
            catch (t: Throwable) {
                // On failure the old lists are kept and the error is logged together with the ids
                // that were requested.
                NetworkErrorReporter.logError("NewsFragment", "fetchNews ${favoriteTeamIds.joinToString(",")}", t)
            }
            finally {
                // This runs after both a successful response and a caught error, so the empty view
                // always reflects the lists that are now held.
                withContext(ApiCoroutineContexts.main) {
                    updateEmptyState()
                }
            }
        }
    }

    private fun updateEmptyState() {
        // The empty view replaces the pager only when both lists are empty; an empty team list
        // with 5 league items still shows the pager.
        val noData = leagueNews.isEmpty() && teamNews.isEmpty()
        requireView().findViewById<TextView>(ViewIds.emptyView).visibility = if (noData) View.VISIBLE else View.GONE
        requireView().findViewById<ViewPager>(ViewIds.viewPager).visibility = if (noData) View.GONE else View.VISIBLE
        if(noData) {
            // The offline hint is appended only when isOnline reports no connection.
            requireView().findViewById<TextView>(ViewIds.emptyView).text =
                getString(R.string.game_empty_standings) + if (!NetworkErrorReporter.isOnline()) "\n\nPlease check your internet connection" else ""
        }
    }

    private fun openBrowser(newsItem: NewsItem) {
        try {
            // The stored link is URL-decoded before parsing; a malformed encoding or a missing
            // handler is logged rather than thrown.
            activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(newsItem.link, "UTF-8"))))
        }
        catch(t: Exception) {
            Log.w("NewsFragment", "openBrowser", t)
        }
    }

    private fun confirmExternalLink(newsItem: NewsItem) {
        NotificationMgr.showSnackBar("You are now leaving the app for an outside news website")
        // The Runnable that opens the browser goes to Util.runOnUi with 1500, after the snackbar
        // is requested.
        Util.runOnUi(activity, Runnable {
            openBrowser(newsItem)
        }, 1500)
    }

    inner class NewsPagerAdapter : PagerAdapter() {
        /**
         * instantiateItem returns the RecyclerView itself as the page key, so reference equality
         * identifies it.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
        /**
         * There are always two pages, even with no favorites; page 0 then binds the team list,
         * which may be empty.
         */
        override fun getCount(): Int = 2

        override fun getPageTitle(position: Int): CharSequence? {
            // Ids {3, 17} on page 0 give "Favorite Teams", a single id gives that team's name
            // (null if the lookup fails), and page 1 or no favorites give the league short name.
            return if(favoriteTeamIds.isEmpty() || position != 0)
                Sports.instance.league.shortName
            else if(favoriteTeamIds.size == 1)
                TeamDataSource.instance.getTeamById(favoriteTeamIds.first())?.name
            else
                "Favorite Teams"
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return RecyclerView(context!!).apply {
                layoutManager = LinearLayoutManager(activity)
                // Page 0 binds the team list and page 1 binds the league list.
                adapter = NewsItemAdapter(position == 0)
                addItemDecoration(DividerDecoration(if (Sports.instance.isDarkTheme) R.color.news_border_dark else R.color.news_border_light))
                container.addView(this)
                // Registering the page lets fetchNews notify it; destroyItem removes it again.
                pageViews += this
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            pageViews.remove(obj as View)
            container.removeView(obj)
        }
    }

    inner class NewsItemAdapter(private val teams: Boolean): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * A getter rather than a copy, so the adapter always sees the list most recently assigned
         * by fetchNews.
         */
        private val items: List<NewsItem>
            get() = if(teams) teamNews else leagueNews

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as NewsItemView).bind(items[position])
            // The listener is set again on each bind because item views are recycled, and it reads
            // the item at the bound position when clicked.
            holder.itemView.setOnClickListener { confirmExternalLink(items[position]) }
        }

        /**
         * The inflated layout's root must be a NewsItemView, because onBindViewHolder casts
         * itemView to that type.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_newsitem, parent, false)) {}
    }
}
