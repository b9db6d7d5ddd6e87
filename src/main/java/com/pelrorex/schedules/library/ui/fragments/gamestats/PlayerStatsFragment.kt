/*
 * Shows per-player stats for a game, with a home/away toggle choosing which team's table is
 * visible, plus a notable pitchers panel. onViewCreated finds both tables, labels the toggles with
 * the team names, selects away, then renders through updateStats and registers for AppNotification
 * game updates. Each update swaps in the new game and re-renders. The pitchers panel is inflated
 * from a ViewStub the first time it is needed and cached in a field. onDestroyView clears that
 * field and removes the listener.
 */
package com.pelrorex.schedules.library.ui.fragments.gamestats

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.ToggleView
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.fragments.SportsBaseFragment
import com.pelrorex.schedules.library.ui.stats.StatsScrollingTable
import com.pelrorex.schedules.library.ui.views.GameBaseballNotablePitchersView
import com.pelrorex.schedules.library.ui.views.ToggleLayout
import com.pelrorex.schedules.library.ui.views.ToggleSelectionListener
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class PlayerStatsFragment : SportsBaseFragment(), AppNotification.GameListener {
	override val layoutId = R.layout.fragment_game_player_stats

	private lateinit var game: Game
	private var homeStatsTable: StatsScrollingTable? = null
	private var awayStatsTable: StatsScrollingTable? = null
	private var notablePitchersView: GameBaseballNotablePitchersView? = null

	fun updateStats(): Unit = game.run {
		// Comparing with true makes a null boxscore count as having no player stats.
		val hasPlayerStats = boxscore?.hasPlayerStats == true
        val emptyView: AppCompatTextView? = view?.findViewById(ViewIds.emptyView)
		if (hasPlayerStats) {
			// A side whose stats list is null keeps the rows it already had.
			boxscore?.homePlayerStats?.let { homeStatsTable?.setPlayerStatRows(it) }
			boxscore?.awayPlayerStats?.let { awayStatsTable?.setPlayerStatRows(it) }
		} else {
			// The empty text is set only when there are no player stats: the empty_string resource
			// once the game has started, game_empty_player_stats before.
			emptyView?.setText(if (hasStarted) R.string.empty_string else R.string.game_empty_player_stats)
		}
        view?.findViewById<LinearLayout?>(ViewIds.layout)?.visibility = if (hasPlayerStats) View.VISIBLE else View.GONE
        emptyView?.visibility = if (hasPlayerStats) View.GONE else View.VISIBLE

		// The panel is shown only when listComplete names a winning pitcher. Otherwise it is
		// hidden, but only if it was inflated earlier.
		listComplete?.winningPitcher?.let {
			// A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the
			// inflated view is cached and the stub is never looked up again for this view.
			if (notablePitchersView == null) {
                requireView().findViewById<ViewStub>(ViewIds.notablePitchersStub)?.inflate().let {
					notablePitchersView = it as GameBaseballNotablePitchersView
				}
			}
			notablePitchersView?.setPitchers(
				it,
				listComplete.losingPitcher,
				listComplete.savingPitcher
			)
			notablePitchersView?.setVisibility(View.VISIBLE)
		} ?: notablePitchersView?.setVisibility(View.GONE)
	}

	override fun onDestroyView() {
		AppNotification.removeListener(this)
		// Cleared so the next view inflates its own panel instead of reusing one from the
		// destroyed view.
		notablePitchersView = null
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		game = (activity as GameActivity).game
        homeStatsTable = requireView().findViewById<View>(ViewIds.homeStatsTableIncl) as StatsScrollingTable
        awayStatsTable = requireView().findViewById<View>(ViewIds.awayStatsTableIncl) as StatsScrollingTable
        // Hidden at the start to match the away toggle selected below.
        homeStatsTable?.visibility = View.GONE
        val homeToggle = requireView().findViewById<ToggleView>(ViewIds.homeToggle)
		homeToggle.text = game.homeTeamName
        val awayToggle = requireView().findViewById<ToggleView>(ViewIds.awayToggle)
		awayToggle.text = game.awayTeamName
        val layout = requireView().findViewById<ToggleLayout>(ViewIds.toggleLayout)
		// Away starts selected. Each selection shows the table whose toggle id matches and hides
		// the other.
		layout.setSelection(awayToggle.id, object : ToggleSelectionListener {
			override fun onSelected(view: ToggleView) {
                homeStatsTable?.visibility = if (view.id == R.id.homeToggle) View.VISIBLE else View.GONE
				awayStatsTable?.visibility = if (view.id == R.id.awayToggle) View.VISIBLE else View.GONE
			}
		})
		updateStats()
		AppNotification.addListener(this)
	}

	override fun setUserVisibleHint(isVisibleToUser: Boolean) {
		super.setUserVisibleHint(isVisibleToUser)
		// Runs each time the page becomes visible. It acts on the away table, the one selected by
		// default.
		if (isVisibleToUser) awayStatsTable?.indicateTableScrolls()
	}

	override fun onGameUpdated(game: Game) {
		this.game = game
		updateStats()
	}

	companion object {
		/**
		 * The game set here is replaced in onViewCreated by the hosting activity's game.
		 */
		fun newInstance(game: Game) = PlayerStatsFragment().apply {
			this.game = game
		}
	}
}
