/*
 * Shows a game's linescore and team comparison stats, hiding each table when its boxscore section
 * is missing and showing an empty message when both are missing. The game set by newInstance is
 * replaced in onViewCreated by the hosting GameActivity's game, and each AppNotification game
 * update replaces it again; both paths re-run updateStats. The fragment registers as a listener
 * only after its first render and unregisters in onDestroyView, so updates reach it only while its
 * view exists.
 */
package com.pelrorex.schedules.library.ui.fragments.gamestats

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.fragments.SportsBaseFragment
import com.pelrorex.schedules.library.ui.stats.comparison.ComparisonTable
import com.pelrorex.schedules.library.ui.views.LinescoreTable
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class GameStatsFragment : SportsBaseFragment(), AppNotification.GameListener {
	override val layoutId = R.layout.fragment_game_stats

	private lateinit var game: Game
    /**
     * Looked up on each access, so it follows the current view and is null when there is no view
     * or the view under that id is not a LinescoreTable.
     */
    private val linescoreTable: LinescoreTable?
        get() = view?.findViewById<View>(ViewIds.linescore) as? LinescoreTable

	fun updateStats() = game.run {
		val hasLinescore = boxscore?.linescore != null

		// The run branch only executes when the linescore is null, because the let block returns
		// Unit.
		boxscore?.linescore?.let {
			linescoreTable?.populateColumns(it)
            linescoreTable?.visibility = View.VISIBLE
        } ?: run {
            linescoreTable?.visibility = View.GONE
        }

		val hasGameStats = boxscore?.gameStats != null
        val comparisonTable = view?.findViewById<ComparisonTable>(ViewIds.gameStatsTable)

		boxscore?.gameStats?.let {
			comparisonTable?.setRows(it)
            comparisonTable?.visibility = View.VISIBLE
        } ?: run {
            comparisonTable?.visibility = View.GONE
        }

		// For example, a linescore with no game stats gives hasStats true, so the layout is shown
		// holding just the linescore.
		val hasStats = hasGameStats || hasLinescore
		if (!hasStats) {
            // The message is chosen only when nothing can be shown: a started game gets the
            // empty_string resource, and an unstarted one gets game_empty_stats.
            view?.findViewById<AppCompatTextView>(ViewIds.emptyView)?.setText(if (hasStarted) R.string.empty_string else R.string.game_empty_stats)
		}
        view?.findViewById<LinearLayout>(ViewIds.layout)?.visibility = if (hasStats) View.VISIBLE else View.GONE
        view?.findViewById<AppCompatTextView>(ViewIds.emptyView)?.visibility = if (hasStats) View.GONE else View.VISIBLE
	}

	override fun onDestroyView() {
		// The listener is removed before the view is torn down so later updates do not touch a
		// destroyed view.
		AppNotification.removeListener(this)
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		game = (activity as GameActivity).game
		updateStats()
		AppNotification.addListener(this)
	}

	override fun onGameUpdated(game: Game) {
		this.game = game
		updateStats()
	}

	companion object {
		fun newInstance(game: Game) = GameStatsFragment().apply {
			this.game = game
		}
	}
}
