/*
 * Shows a game's scoring plays in a RecyclerView with sticky headers, inserting a quarter label
 * before each run of football scoring plays from a new quarter. The game comes from the hosting
 * GameActivity once the view exists and is replaced by each AppNotification game update, and every
 * change goes through updateStats. The adapter and the sticky header handler both read the plays
 * field, so updateStats swaps that list, notifies the adapter, then shows either the list or an
 * empty message.
 */
package com.pelrorex.schedules.library.ui.fragments.gamestats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.formatOvertime
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Play
import com.pelrorex.schedules.library.model.baseball.BaseballPlay
import com.pelrorex.schedules.library.model.football.FootballPlay
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.decor.DividerDecoration
import com.pelrorex.schedules.library.ui.fragments.SportsBaseFragment
import com.pelrorex.schedules.library.ui.game.BaseballScoringPlayView
import com.pelrorex.schedules.library.ui.game.FootballScoringPlayView
import com.pelrorex.schedules.library.ui.game.HockeyPlayView
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class GamePlaysFragment2: SportsBaseFragment(), AppNotification.GameListener {
    private lateinit var game: Game
    private var penaltiesMode: Boolean = false
    /**
     * Set when the view is created; until then updateStats returns early, since it needs the list
     * view.
     */
    private var loaded = false
    private var plays: List<PlayItem> = emptyList()

    override val layoutId: Int = R.layout.fragment_game_plays

    companion object Factory {
        fun newInstance(game: Game, penaltiesMode: Boolean = false): GamePlaysFragment2 {
            val fragment = GamePlaysFragment2()
            fragment.game = game
            fragment.penaltiesMode = penaltiesMode
            return fragment
        }
    }

    /**
     * The empty text depends on penaltiesMode and whether the game has started, four strings in
     * all, and is written only when plays is empty; exactly one of the message and the list is
     * visible.
     */
    private fun updateEmptyView() {
        if (plays.isEmpty()) {
            val resId = if (penaltiesMode)
                if (game.hasStarted) R.string.game_empty_penalties_ingame_nhl else R.string.game_empty_penalties_nhl
            else
                if (game.hasStarted) R.string.game_empty_scores_ingame else R.string.game_empty_scores
            view?.findViewById<AppCompatTextView>(ViewIds.emptyView)?.setText(resId)
        }

        view?.findViewById<AppCompatTextView>(ViewIds.emptyView)?.visibility = if (plays.isEmpty()) View.VISIBLE else View.GONE
        view?.findViewById<RecyclerView>(ViewIds.list)?.visibility = if (plays.isNotEmpty()) View.VISIBLE else View.GONE
    }

    fun updateStats() {
        if (!loaded) return

        val scoringItems = ArrayList<PlayItem>()
        // build the list of scoring plays, adding a header item for each new quarter
        var lastQuarter = 0
        // Example: quarters 1, 1, 2 give label 1, play, play, label 2, play; a play without a
        // quarter gets no label and leaves lastQuarter unchanged. A null plays object or score
        // list yields an empty list.
        game.plays?.footballScores?.forEach {scoringPlay ->
            val currentQuarter = scoringPlay.quarter?.toInt()
            if (currentQuarter != null) {
                if (currentQuarter != lastQuarter) {
                    scoringItems.add(QuarterLabel(formatOvertime(currentQuarter)))
                    lastQuarter = currentQuarter
                }
            }
            scoringItems.add(scoringPlay)
        }

        plays = scoringItems
        // Must come after the assignment so the adapter counts and binds the new list.
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter?.notifyDataSetChanged()
        updateEmptyView()
    }

    override fun onDestroyView() {
        // Stops game updates from reaching updateStats, which calls requireView, once the view is
        // gone.
        AppNotification.removeListener(this)
        super.onDestroyView()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loaded = true
        // The host must be a GameActivity; this replaces any game passed to newInstance.
        game = (activity as GameActivity).game

        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.list)
        recyclerView.adapter = StatsAdapter()
        val stickyLayoutManager = StickyLayoutManager(context, object : StickyHeaderHandler {
            // Reads the property on every call, so it sees whatever list updateStats last
            // assigned.
            override fun getAdapterData(): List<PlayItem> = plays
        })
        recyclerView.layoutManager = stickyLayoutManager
        recyclerView.addItemDecoration(DividerDecoration())
        updateStats()
        AppNotification.addListener(this)
    }

    override fun onGameUpdated(game: Game) {
        this.game = game

        updateStats()
    }

    inner class StatsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            // Type 1, drive headers and quarter labels, inflates the header layout; every other
            // item uses the scoring play layout.
            return if (plays[position] is DriveHeaderItem) return 1 else 0
        }

        override fun getItemCount(): Int {
            return plays.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val play = plays[position]
            // when takes the first matching branch, so the FootballPlay and BaseballPlay checks
            // must stay above the broader Play check; an as? cast that fails leaves the row
            // unbound.
            when (play) {
                is FootballPlay -> {(holder.itemView as? FootballScoringPlayView)?.setPlay(play)}
                is BaseballPlay -> {(holder.itemView as? BaseballScoringPlayView)?.setPlay(play)}
                is Play -> {(holder.itemView as? HockeyPlayView)?.bindPlay(play)}
                is QuarterLabel -> {(holder.itemView as? TextView)?.text = play.label}
            }
        }

        private val layoutId = R.layout.view_football_scoring_play

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            class PlayViewHolder(val group: ViewGroup, layoutId: Int, itemView: View) : RecyclerView.ViewHolder(itemView)

            // Shadows the adapter field; this.layoutId supplies the scoring play layout for every
            // view type other than 1.
            val layoutId = if (viewType == 1) R.layout.view_scoring_header else this.layoutId
            val layout = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            val holder = PlayViewHolder(parent, layoutId, layout)
            return holder
        }

    }
}
