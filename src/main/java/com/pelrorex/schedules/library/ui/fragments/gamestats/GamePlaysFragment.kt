/*
 * Shows a game's football play-by-play as a list with sticky headers, newest first, with each
 * drive row followed by its plays. The game comes from the hosting activity when the view is
 * created. refreshContent rebuilds the flat items list, notifies the adapter, shows or hides a
 * lazily inflated baseball at-bat view, and toggles the empty view. Game updates rebind it until
 * the view is destroyed. The adapter and the sticky-header handler both read the items field, so
 * they follow each reassignment.
 */
package com.pelrorex.schedules.library.ui.fragments.gamestats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Play
import com.pelrorex.schedules.library.model.baseball.BaseballPlay
import com.pelrorex.schedules.library.model.baseball.Inning
import com.pelrorex.schedules.library.model.football.Drive
import com.pelrorex.schedules.library.model.football.FootballPlay
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.decor.DividerDecoration
import com.pelrorex.schedules.library.ui.fragments.SportsBaseFragment
import com.pelrorex.schedules.library.ui.game.BaseballPlayHeaderView
import com.pelrorex.schedules.library.ui.game.BaseballPlayView
import com.pelrorex.schedules.library.ui.game.DriveHeaderView
import com.pelrorex.schedules.library.ui.game.DrivePlayView
import com.pelrorex.schedules.library.ui.views.GameBaseballAtBatView
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import kotlinx.android.synthetic.main.fragment_game_plays.*

class GamePlaysFragment : SportsBaseFragment(), AppNotification.GameListener {

    companion object Factory {
        fun newInstance(game: Game): GamePlaysFragment {
            return GamePlaysFragment().apply {
                this.game = game
            }
        }
    }

    private lateinit var game: Game

    // Flat list of drive and play rows in display order; it is replaced as a whole and never
    // changed in place.
    private var items: List<PlayItem> = listOf()
    // Inflated from a ViewStub at most once per view, and cleared in onDestroyView so that the
    // next view's stub is inflated anew.
    private var atBatView: GameBaseballAtBatView? = null

    override val layoutId: Int = R.layout.fragment_game_plays

    private fun updateEmptyState() {
        emptyView?.isVisible = items.isEmpty()
        list?.isVisible = !items.isEmpty()
        // Once the game has started, an empty list shows blank text in the empty view.
        if (items.isEmpty() && game.hasStarted) {
            emptyView?.text = ""
        }
    }

    // Drives are walked last to first and each drive's plays are reversed, so the newest play of
    // the newest drive comes first; drives with null or empty plays add no row at all.
    private fun buildItems(): List<PlayItem> {
        return ArrayList<PlayItem>().apply {
            game.plays?.drives?.reversed()?.forEach { drive ->
                val plays: List<FootballPlay>? = drive.plays
                if (!plays.isNullOrEmpty()) {
                    add(drive)
                    addAll(plays.reversed())
                }
            }
        }
    }

    fun refreshContent() {
        val newItems = buildItems()
        var isIncremental = false
        // Growth from a non-empty list is treated as new rows at the top under the first row. For
        // example, 10 old and 13 new items give numNew 3, so row 0 changes, rows 1 to 3 are
        // inserted and rows 4 to 12 (13-3-1 = 9 rows) change. No growth, a shrink or an empty old
        // list falls back to a full refresh.
        if (!items.isEmpty()) {
            val numNew = newItems.size - items.size
            items = newItems
            if (numNew > 0) {
                isIncremental = true
                list?.adapter?.notifyItemChanged(0)
                list?.adapter?.notifyItemRangeInserted(1, numNew)
                list?.adapter?.notifyItemRangeChanged(numNew + 1, newItems.size - numNew - 1)
            }
        }
        if (!isIncremental) {
            items = newItems
            list?.adapter?.notifyDataSetChanged()
        }

        // Only a game with baseball status touches the at-bat view, and the view is hidden once
        // the game is complete.
        game.plays?.baseballPlaysStatus?.let { status ->
            if (atBatView == null) {
                val stub = view?.findViewById<ViewStub>(R.id.atBatStub)
                atBatView = stub?.inflate() as GameBaseballAtBatView
            }
            if (game.isComplete) {
                atBatView?.isVisible = false
            } else {
                atBatView?.bindAtBat(status)
                atBatView?.isVisible = true
            }
        }

        updateEmptyState()
    }

    override fun onDestroyView() {
        AppNotification.removeListener(this)
        atBatView = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        game = (activity as GameActivity).game

        val layoutManager = StickyLayoutManager(
            context,
            object : StickyHeaderHandler {
                override fun getAdapterData(): List<PlayItem> {
                    return items
                }
            }
        )
        list.layoutManager = layoutManager
        list.adapter = PlaysAdapter()
        list.addItemDecoration(DividerDecoration())
        refreshContent()
        AppNotification.addListener(this)
    }

    override fun onGameUpdated(game: Game) {
        this.game = game
        refreshContent()
    }

    inner class PlaysAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Only DriveHeaderItem rows use type 1, which onCreateViewHolder maps to the header
         * layout; every other row gets the play layout.
         */
        override fun getItemViewType(position: Int): Int {
            return if (items[position] is DriveHeaderItem) {
                1
            } else {
                0
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // An item that reaches the Play branch without matching the two branches above it is
            // left unbound.
            when (val item = items[position]) {
                is FootballPlay -> (holder.itemView as DrivePlayView).bindPlay(item)
                is BaseballPlay -> (holder.itemView as BaseballPlayView).setPlay(item)
                is Play -> {
                }
                is Drive -> (holder.itemView as DriveHeaderView)
                    .bindDrive(item, game, position == 0)
                is Inning -> (holder.itemView as BaseballPlayHeaderView).setInning(item)
                is QuarterLabel -> (holder.itemView as TextView).text = item.label
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutRes = if (viewType == 1) headerLayoutRes else playLayoutRes
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(layoutRes, parent, false),
            ) {}
        }

        private val playLayoutRes = R.layout.view_drive_play
        private val headerLayoutRes = R.layout.view_drive_header
    }
}
