package com.pelrorex.schedules.library.ui.team

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.setDoubleClickListener
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.ui.fragments.GameListFragment
import com.pelrorex.schedules.library.ui.fragments.SportsBaseFragment
import com.pelrorex.schedules.library.ui.views.GameSectionView
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class ScheduleFragment : SportsBaseFragment(), AppNotification.GamesListener {

    override val layoutId = R.layout.fragment_team_schedule

    private lateinit var team: Team
    private var items = listOf<GameListFragment.ListItem>()
    private val headerHeight = SportsApp.instance.resources.getDimension(R.dimen.stats_row_header_height).toInt()
    private var viewCreated = false

    override fun onDestroyView() {
        AppNotification.removeListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true

        requireView().findViewById<RecyclerView>(ViewIds.list).layoutManager = StickyLayoutManager(context, object : StickyHeaderHandler {
            // The sticky layout manager reads items through this callback, so it always sees the
            // list from the last rebuild.
            override fun getAdapterData() = items
        })
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = ScheduleAdapter()

        rebuildSchedule(true)

        AppNotification.addListener(this)
    }

    override fun onGamesUpdated() = rebuildSchedule(false)

    fun rebuildSchedule(scrollToFirstUpcoming: Boolean) {
        // Games may update before the view exists; nothing is built until onViewCreated sets
        // viewCreated.
        if (!viewCreated)
            return
        val games: List<Game> = GameDataSource.instance.getGamesForTeam(team)
        val newItems = mutableListOf<GameListFragment.ListItem>()
        var hasPreSeason = false
        var hasRegularSeason = false
        var hasPostSeason = false
        val byeWeek = team.byeWeek

        // Games are assumed to arrive in season order; each section header is added once, before
        // the first game of its season.
        games.forEach {
            if (!hasPreSeason && it.isPreseason) {
                newItems.add(SectionHeader("Preseason"))
                hasPreSeason = true
            }
            else if (!hasRegularSeason && it.isRegularSeason) {
                newItems.add(SectionHeader("Regular Season"))
                hasRegularSeason = true
            }
            else if (!hasPostSeason && it.isPostSeason) {
                newItems.add(SectionHeader("Post Season"))
                hasPostSeason = true
            }

            // The bye week entry goes right before the week that follows it
            if (byeWeek > 0 && "Week ${byeWeek + 1}" == it.week)
                newItems.add(ByeWeekHeader(byeWeek))

            newItems.add(it)
        }
        // Replaced as a whole, so the sticky header callback and the adapter both read the new
        // list.
        items = newItems

        view?.findViewById<RecyclerView>(ViewIds.list)?.adapter?.notifyDataSetChanged()

        if (scrollToFirstUpcoming) {
            // -1 when every game is complete or cancelled; then no scroll happens.
            val firstUpcoming = items.indexOfFirst { it is Game && !it.isCompleteOrCancelled }
            // Past index 3, scroll to two rows above the first unfinished game, offset by a header
            // height so it is not hidden under the sticky header.
            if (firstUpcoming > 3) {
                (requireView().findViewById<RecyclerView>(ViewIds.list).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(firstUpcoming - 2, headerHeight)
            }
            else if (firstUpcoming > 0) {
                (requireView().findViewById<RecyclerView>(ViewIds.list).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
            }
        }
    }

    companion object {
        fun newInstance(team: Team): ScheduleFragment {
            val frag = ScheduleFragment()
            frag.team = team
            return frag
        }
    }

    /**
     * Only SectionHeader carries the sticky marker, so it alone pins to the top while scrolling.
     */
    class SectionHeader(val left: String, val subtitle: String? = null) : GameListFragment.ListItem, StickyHeader
    class ByeWeekHeader(val byeWeek: Int) : GameListFragment.ListItem

    inner class ScheduleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = items.size

        /**
         * ByeWeekHeader falls to type 2, which shares the game row layout in onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return when(items[position]) {
                is Game -> 0
                is SectionHeader -> 1
                else -> 2
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]

            when(item) {
                is Game -> {
                    val view = holder.itemView as TeamGameView
                    view.bindGame(item, team)
                    // Double-click listener is reset on each bind because holders are recycled
                    // across games.
                    holder.itemView.setDoubleClickListener(GameClickListener(item))
                }
                is SectionHeader -> {
                    (holder.itemView as? GameSectionView)?.bind(item.left, item.subtitle)
                }
                is ByeWeekHeader -> {
                    (holder.itemView as? TeamGameView)?.showByeWeek(item.byeWeek)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = when(viewType) {
                1 -> R.layout.view_list_section
                else -> R.layout.view_team_game
            }
            return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {}
        }
    }
}
