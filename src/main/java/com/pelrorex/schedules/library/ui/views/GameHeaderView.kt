/*
 * Fills a game header from a Game: team names, logos, season records, scores and a status line,
 * then overlays live football details when the game carries them. bindGame works through these
 * sections in a fixed order, and each section finds its child views through findCachedView, which
 * keeps findViewById results in a map that is created on first use. The football pass runs last,
 * so its status text, possession icons and timeout texts replace what the earlier sections set.
 * statusColors holds the status view's first-seen text colors so that a highlighted status can be
 * reset on the next bind.
 */
package com.pelrorex.schedules.library.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.animateTextChange
import com.pelrorex.schedules.library.helpers.relativeDayLong
import com.pelrorex.schedules.library.helpers.relativeDayTimeLong
import com.pelrorex.schedules.library.helpers.setSize
import com.pelrorex.schedules.library.helpers.themedColor
import com.pelrorex.schedules.library.helpers.themedDrawable
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.activities.TeamActivity
import com.pelrorex.schedules.library.ui.game.BaseballFieldView
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class GameHeaderView : FrameLayout {
    /**
     * Resolved once at construction from a dark and a light resource pair; used for cancelled,
     * postponed, delayed and suspended statuses and for the live ticker.
     */
    private val highlightColor = themedColor(R.color.game_status_highlight_dark, R.color.game_status_highlight_light)
    private var baseballFieldView: BaseballFieldView? = null
    /**
     * Captured from the status view on the first bindGame and reapplied at the start of every
     * status section, which undoes highlightColor left behind by an earlier game.
     */
    private var statusColors: ColorStateList? = null
    /**
     * Created on the first findCachedView call; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View>? = null

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    /**
     * Returns before touching any view if either team is null. When a live game is bound with
     * isRefresh true, the scores are set directly; when it is false, they are animated.
     */
    fun bindGame(game: Game, isRefresh: Boolean = false) {
        val homeTeam = game.homeTeam ?: return
        val awayTeam = game.awayTeam ?: return
        if (Settings.get.showLongTeamNames) {
            // For example, location "Buffalo" and nameModified "Bills" give "BUFFALO\nBILLS", and
            // the first 7 characters (the city line) are scaled to 0.9.
            val longAwayTeamName = "${awayTeam.location.toUpperCase()}\n${awayTeam.nameModified.toUpperCase()}"
            val longHomeTeamName = "${homeTeam.location.toUpperCase()}\n${homeTeam.nameModified.toUpperCase()}"

            val awayLongTeamName = SpannableString(longAwayTeamName)
            awayLongTeamName.setSize(0.9f, 0, awayTeam.location.length)
            val homeLongTeamName = SpannableString(longHomeTeamName)
            homeLongTeamName.setSize(0.9f, 0, homeTeam.location.length)

            // Two lines are allowed so that the city and the name each get their own line.
            findCachedView<AppCompatTextView>(ViewIds.awayTeamView)?.maxLines = 2
            findCachedView<AppCompatTextView>(ViewIds.homeTeamView)?.maxLines = 2
            findCachedView<AppCompatTextView>(ViewIds.awayTeamView)?.text = awayLongTeamName
            findCachedView<AppCompatTextView>(ViewIds.homeTeamView)?.text = homeLongTeamName
        } else {
            findCachedView<AppCompatTextView>(ViewIds.awayTeamView)?.text = awayTeam.nameModified
            findCachedView<AppCompatTextView>(ViewIds.homeTeamView)?.text = homeTeam.nameModified
        }

        // Only teams that are not temporary open TeamActivity with their id on tap.
        if (!homeTeam.isTemporary) {
            findCachedView<LinearLayout>(ViewIds.homeLayout)?.setOnClickListener {
                TeamActivity.LAUNCHER.start(homeTeam.id, context)
            }
        }
        if (!awayTeam.isTemporary) {
            findCachedView<LinearLayout>(ViewIds.awayLayout)?.setOnClickListener {
                TeamActivity.LAUNCHER.start(awayTeam.id, context)
            }
        }

        // A null logo drawable leaves whatever image the view already shows; the hide branch
        // asserts with !! that both logo views exist.
        if (Settings.get.showLogos) {
            val homeLogoDrawable = homeTeam.logoDrawable(true)
            if (homeLogoDrawable != null) {
                findCachedView<AppCompatImageView>(ViewIds.homeLogoView)?.setImageDrawable(homeLogoDrawable)
            }

            val awayLogoDrawable = awayTeam.logoDrawable(true)
            if (awayLogoDrawable != null) {
                findCachedView<AppCompatImageView>(ViewIds.awayLogoView)?.setImageDrawable(awayLogoDrawable)
            }
        } else {
            findCachedView<AppCompatImageView>(ViewIds.homeLogoView)!!.visibility = View.GONE
            findCachedView<AppCompatImageView>(ViewIds.awayLogoView)!!.visibility = View.GONE
        }

        // Preseason games hide the records; otherwise the text is written only when it differs
        // from getRecordForGame, which is called twice per side.
        if (game.isPreseason) {
            findCachedView<AppCompatTextView>(ViewIds.homeExtraView)?.visibility = View.GONE
            findCachedView<AppCompatTextView>(ViewIds.awayExtraView)?.visibility = View.GONE
        } else {
            if (findCachedView<AppCompatTextView>(ViewIds.homeExtraView)?.text != homeTeam.getRecordForGame(game)) {
                findCachedView<AppCompatTextView>(ViewIds.homeExtraView)?.text = homeTeam.getRecordForGame(game)
            }

            if (findCachedView<AppCompatTextView>(ViewIds.awayExtraView)?.text != awayTeam.getRecordForGame(game)) {
                findCachedView<AppCompatTextView>(ViewIds.awayExtraView)?.text = awayTeam.getRecordForGame(game)
            }

            findCachedView<AppCompatTextView>(ViewIds.homeExtraView)?.visibility = View.VISIBLE
            findCachedView<AppCompatTextView>(ViewIds.awayExtraView)?.visibility = View.VISIBLE
        }

        // Scores show for live and complete games; other states use INVISIBLE rather than GONE, so
        // the score space stays reserved.
        if (game.isLive) {
            if (isRefresh) {
                findCachedView<AppCompatTextView>(ViewIds.homeScoreView)?.text = "${game.homeScore}"
                findCachedView<AppCompatTextView>(ViewIds.awayScoreView)?.text = "${game.awayScore}"
            } else {
                findCachedView<AppCompatTextView>(ViewIds.homeScoreView)?.animateTextChange("${game.homeScore}")
                findCachedView<AppCompatTextView>(ViewIds.awayScoreView)?.animateTextChange("${game.awayScore}")
            }

            findCachedView<AppCompatTextView>(ViewIds.homeScoreView)?.visibility = View.VISIBLE
            findCachedView<AppCompatTextView>(ViewIds.awayScoreView)?.visibility = View.VISIBLE
        } else if (game.isComplete) {
            findCachedView<AppCompatTextView>(ViewIds.homeScoreView)?.text = "${game.homeScore}"
            findCachedView<AppCompatTextView>(ViewIds.awayScoreView)?.text = "${game.awayScore}"

            findCachedView<AppCompatTextView>(ViewIds.homeScoreView)?.visibility = View.VISIBLE
            findCachedView<AppCompatTextView>(ViewIds.awayScoreView)?.visibility = View.VISIBLE
        } else {
            findCachedView<AppCompatTextView>(ViewIds.homeScoreView)?.visibility = View.INVISIBLE
            findCachedView<AppCompatTextView>(ViewIds.awayScoreView)?.visibility = View.INVISIBLE
        }

        // The status starts from its own color; the branches below highlight it where needed.
        statusColors = statusColors ?: findCachedView<AppCompatTextView>(ViewIds.statusView)?.textColors
        statusColors?.let { findCachedView<AppCompatTextView>(ViewIds.statusView)?.setTextColor(it) }
        // The checks run in this order and at most one branch applies; a game matching none of
        // them keeps its previous status text unless the football pass replaces it.
        if (game.isScheduled) {
            var gameTime =
                    if (game.isTimeTBD) {
                        "${game.start.relativeDayLong()}\nTBD"
                    } else {
                        game.start.relativeDayTimeLong()
                    }
            // Strings without a newline are never changed, since -1 is not greater than any
            // indexOf result. A value such as "Next Sunday\nTBD" has its newline at 11 and its
            // space at 4, so every space becomes a newline: "Next\nSunday\nTBD".
            if (gameTime.indexOf("\n") > gameTime.indexOf(" ")) {
                gameTime = gameTime.replace(" ", "\n")
            }
            findCachedView<AppCompatTextView>(ViewIds.statusView)?.text = gameTime
            findCachedView<AppCompatTextView>(ViewIds.statusView)?.visibility = View.VISIBLE
        } else if (game.isComplete) {
            findCachedView<AppCompatTextView>(ViewIds.statusView)?.text = game.statusDisplay
            findCachedView<AppCompatTextView>(ViewIds.statusView)?.visibility = View.VISIBLE

            hideBaseballField()
        } else if (game.isCancelledOrPostponed) {
            findCachedView<AppCompatTextView>(ViewIds.statusView)?.text = game.statusDisplay
            findCachedView<AppCompatTextView>(ViewIds.statusView)?.setTextColor(highlightColor)
            findCachedView<AppCompatTextView>(ViewIds.statusView)?.visibility = View.VISIBLE

            hideBaseballField()
        } else if (game.isDelayed || game.isSuspended) {
            // A non-blank liveBase ticker wins; a null or blank one falls back to statusDisplay.
            val status: String? = game.liveBase?.ticker.takeIf { !it.isNullOrBlank() } ?: game.statusDisplay
            findCachedView<AppCompatTextView>(ViewIds.statusView)?.text = status
            findCachedView<AppCompatTextView>(ViewIds.statusView)?.setTextColor(highlightColor)
            findCachedView<AppCompatTextView>(ViewIds.statusView)?.visibility = View.VISIBLE

            hideBaseballField()
        }

        // Called for every game state, after all the other sections, so it overrides them.
        bindFootballLive(game)
    }

    private fun hideBaseballField() {
        baseballFieldView?.visibility = View.GONE
    }

    /**
     * Does nothing when footballLive is null. Otherwise it overwrites the status and hides the
     * view when liveStatus is blank, and it puts the possession icon at the right of the home
     * score or the left of the away score, with null clearing the side that lacks possession. It
     * writes timeouts over the records and forces those views visible, even for preseason games.
     */
    @SuppressLint("SetTextI18n")
    private fun bindFootballLive(game: Game) {
        game.footballLive?.let { footballLive ->
            val liveStatus = footballLive.liveStatus(true)
            findCachedView<AppCompatTextView>(ViewIds.statusView)?.text = liveStatus
            findCachedView<AppCompatTextView>(ViewIds.statusView)?.visibility = if (liveStatus.isBlank()) View.GONE else View.VISIBLE

            val possessionIcon = themedDrawable(R.drawable.possession_icon, R.drawable.possession_icon_light)
            val homePossession = if (footballLive.isHomePossession(game)) possessionIcon else null
            val awayPossession = if (footballLive.isAwayPossession(game)) possessionIcon else null
            findCachedView<AppCompatTextView>(ViewIds.homeScoreView)?.setCompoundDrawablesWithIntrinsicBounds(null, null, homePossession, null)
            findCachedView<AppCompatTextView>(ViewIds.awayScoreView)?.setCompoundDrawablesWithIntrinsicBounds(awayPossession, null, null, null)

            setTimeOuts(findCachedView<AppCompatTextView>(ViewIds.homeExtraView), footballLive.timeOuts?.home)
            setTimeOuts(findCachedView<AppCompatTextView>(ViewIds.awayExtraView), footballLive.timeOuts?.away)
            findCachedView<AppCompatTextView>(ViewIds.awayExtraView)?.visibility = View.VISIBLE
            findCachedView<AppCompatTextView>(ViewIds.homeExtraView)?.visibility = View.VISIBLE

            if (!footballLive.ticker.isNullOrBlank()) {
                findCachedView<AppCompatTextView>(ViewIds.gameAlertView)?.text = footballLive.ticker
                findCachedView<AppCompatTextView>(ViewIds.gameAlertView)?.setTextColor(highlightColor)
                findCachedView<AppCompatTextView>(ViewIds.gameAlertView)?.visibility = View.VISIBLE
            } else {
                findCachedView<AppCompatTextView>(ViewIds.gameAlertView)?.visibility = View.GONE
            }
        }
    }

    /**
     * A null value is shown as "TO: 3".
     */
    private fun setTimeOuts(textView: TextView?, value: String?) {
        textView?.text = "TO: ${value ?: "3"}"
    }

    /**
     * Only non-null lookups are stored, so an id with no view is searched again on every call. The
     * cast to T is unchecked, so a wrong type parameter fails only where the caller uses the
     * result.
     */
    fun <T : View> findCachedView(id: Int): T? {
        val map = viewCache ?: HashMap<Int, View>()
        viewCache = map
        return (map[id] ?: findViewById<T>(id)?.also {
            map[id] = it
        }) as T?
    }
}
