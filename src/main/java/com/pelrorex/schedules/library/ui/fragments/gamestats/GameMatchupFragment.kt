/*
 * Shows a game's matchup tab: top text blocks for details and odds, a channel line with TV and
 * radio icons, and a matchup table or an empty view. The game comes from the hosting activity when
 * the view is created. refreshContent binds everything, and game updates rebind it until the view
 * is destroyed.
 */
package com.pelrorex.schedules.library.ui.fragments.gamestats

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import androidx.core.view.isVisible
import com.pelrorex.schedules.library.helpers.setImage
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.fragments.SportsBaseFragment
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import kotlinx.android.synthetic.main.fragment_game_matchup.*
import org.joda.time.LocalDate

class GameMatchupFragment : SportsBaseFragment(), AppNotification.GameListener {

    companion object Factory {
        fun newInstance(game: Game): GameMatchupFragment {
            return GameMatchupFragment().apply {
                this.game = game
            }
        }
    }

    /**
     * Set by newInstance(), then replaced in onViewCreated with the activity's game, so the hosting
     * activity must be a GameActivity.
     */
    private lateinit var game: Game

    override val layoutId: Int = R.layout.fragment_game_matchup

    private fun updateEmptyState(empty: Boolean) {
        emptyView?.isVisible = empty
        statsLayout?.isVisible = !empty
    }

    /**
     * Hides the view when tv and radio are both null or blank; otherwise each one that is present
     * becomes a line led by a placeholder character, and that character's offset goes to setImage
     * with the matching icon.
     */
    private fun bindChannelText() {
        if (game.tv.isNullOrBlank() && game.radio.isNullOrBlank()) {
            channelView?.isVisible = false
        } else {
            val sb = SpannableStringBuilder()
            if (game.tv?.isNotBlank() == true) {
                sb.append("a ${game.tv}")
                sb.setImage(R.drawable.icon_tv, 0)
            }
            if (game.radio?.isNotBlank() == true) {
                // For example, tv "X12" gives "a X12" with length 5, and the newline pushes the
                // radio prefix to offset 6; with no tv line the radio prefix starts at 0.
                var start = sb.length
                if (start > 0) {
                    sb.append("\n")
                    start++
                }
                sb.append("a ${game.radio}")
                sb.setImage(R.drawable.icon_radio, start)
            }
            channelView?.text = sb
            channelView?.isVisible = true
        }
    }

    /**
     * The upper-left text joins bowl, stadium and weather blurb with newlines in that order,
     * starting from whichever comes first; a blank bowl counts as absent, but a non-null stadium
     * or weather is added even when blank.
     */
    private fun bindTopTexts() {
        val odds = game.oddsDisplayLine
        var details = game.bowl ?: ""
        val stadium = game.stadium
        if (stadium != null) {
            if (details.isBlank()) {
                details = stadium
            } else {
                details = "$details\n$stadium"
            }
        }
        if (odds.isNotBlank()) {
            upperRightTextView?.text = odds
            upperRightTextView?.isVisible = true
        } else {
            upperRightTextView?.isVisible = false
        }
        val weather = game.listPreview?.weather?.blurb
        if (weather != null) {
            if (details.isBlank()) {
                details = weather
            } else {
                details = "$details\n$weather"
            }
        }
        if (details.isBlank()) {
            upperLeftTextView?.isVisible = false
        } else {
            upperLeftTextView?.text = details
            upperLeftTextView?.isVisible = true
        }
    }

    /**
     * Rebinds every part of the tab from the current game; a null or empty matchup shows the empty
     * view, and rows are set on the table only when there are some.
     */
    fun refreshContent() {
        bindTopTexts()
        bindChannelText()
        val matchup = game.preview?.matchup
        if (matchup == null) {
            updateEmptyState(true)
        } else {
            updateEmptyState(matchup.isEmpty())
            if (!matchup.isEmpty()) {
                matchupTable?.isVisible = true
                matchupTable?.setRows(matchup)
            }
        }
    }

    override fun onDestroyView() {
        AppNotification.removeListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        game = (activity as GameActivity).game
        // The first matching case wins: a cancelled or postponed game gets an empty string, then
        // preseason, then a game starting within the next seven days, so a game three days out
        // gets the check-back text.
        emptyView.setText(
            when {
                game.isCancelledOrPostponed -> R.string.empty_string
                game.isPreseason -> R.string.game_empty_matchup_preseason
                game.startDay.isBefore(LocalDate.now().plusDays(7)) -> R.string.game_empty_matchup_check_back
                else -> R.string.game_empty_matchup
            }
        )
        // The listener is added after the first bind and removed in onDestroyView, so updates
        // arrive only while the views exist.
        refreshContent()
        AppNotification.addListener(this)
    }

    override fun onGameUpdated(game: Game) {
        this.game = game
        refreshContent()
    }
}
