/*
 * Shows one game in a team's schedule from that team's point of view. bindGame finds the opponent
 * and then fills the alarm icon, the broadcast channels, the opponent's name line and a multi-line
 * status text. showByeWeek instead hides the at/vs, alarm and channel views and shows the week
 * number with bye text. Theme colors, icons and the logo size are resolved once, when each view is
 * constructed.
 */
package com.pelrorex.schedules.library.ui.team

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.formatTime
import com.pelrorex.schedules.library.helpers.relativeDayShort
import com.pelrorex.schedules.library.helpers.setImage
import com.pelrorex.schedules.library.helpers.setColorToEnd
import com.pelrorex.schedules.library.helpers.setFontToEnd
import com.pelrorex.schedules.library.helpers.setSize
import com.pelrorex.schedules.library.helpers.setSizeToEnd
import com.pelrorex.schedules.library.helpers.setStyleToEnd
import com.pelrorex.schedules.library.helpers.themedColorRes
import com.pelrorex.schedules.library.helpers.themedDrawableRes
import com.pelrorex.schedules.library.helpers.updateLeftDrawable
import com.pelrorex.schedules.library.helpers.updateRightDrawable
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.ui.AlarmClickListener
import com.pelrorex.schedules.library.ui.activities.BaseActivity
import com.pelrorex.schedules.library.ui.views.GameView
import com.pelrorex.schedules.library.utils.ListItemDrawables
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R

/**
 * Game view for a team's schedule
 */
class TeamGameView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)


    private val recordColor = themedColorRes(R.color.game_record_dark, R.color.game_record_light)
    private val rankColor = themedColorRes(R.color.white, android.R.color.black)

    private val tvIcon = themedDrawableRes(R.drawable.icon_tv_dark, R.drawable.icon_tv_light)
    private val radioIcon = themedDrawableRes(R.drawable.icon_radio_dark, R.drawable.icon_radio_light)

    /**
     * Read only at construction, so changing the setting affects only views created afterwards.
     */
    private val logoSize = if (Settings.get.showLongTeamNames) GameView.largeLogoSize else GameView.smallLogoSize

    fun bindGame(game: Game, scheduleTeam : Team) {

        // The schedule team is at home when its id matches the game's home id; otherwise the home
        // team is the opponent.
        val atHome = game.homeId == scheduleTeam.id;
        // the opponent; nothing is bound without one
        val awayTeam = (if(atHome) game.awayTeam else game.homeTeam) ?: return

        bindAlarm(game)
        bindBroadcast(game)

        bindTeamName(game, awayTeam)

        bindStatus(game, scheduleTeam, atHome)

        // "vs" is shown for home games and "@" for away games.
        findViewById<AppCompatTextView>(ViewIds.atVsView).text = if (atHome) "vs" else "@"
    }

    fun showByeWeek(week: Int) {
        findViewById<AppCompatTextView>(ViewIds.atVsView).visibility = View.GONE
        findViewById<AppCompatImageView>(ViewIds.alarmImageView).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.channelLayout).visibility = View.GONE

        // For week 5 this shows the week string, a space, and then 5.
        findViewById<AppCompatTextView>(ViewIds.statusView).text = resources.getString(R.string.week) + ' ' + week
        findViewById<AppCompatTextView>(ViewIds.teamNameView).text = resources.getString(R.string.bye_week)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The container background is set once after inflation, not on each bind.
        findViewById<LinearLayout>(ViewIds.container).background = ListItemDrawables.getGameItemDrawable(false)
    }

    private fun bindTeamName(game: Game, team: Team) {
        val span = SpannableStringBuilder()

        // A missing rank counts as 0, so unranked teams get no prefix.
        val rank = Sports.polls.rankFor(team) ?: 0
        if (rank > 0) {
            span.append(rank.toString())
            // Bold and rank color start at index 0 while the span holds only the rank digits,
            // before the space and name are added.
            span.setStyleToEnd(Typeface.BOLD, 0)
            span.setColorToEnd(rankColor, 0)
            span.append(" ")
        }

        // Long names may hold a line break. Only the part before the break is shrunk to 0.7 size.
        // The indices are shifted by the rank prefix already in the span, so with a prefix of "3 "
        // and a break at index 5, the range is 2 to 7.
        if (Settings.get.showLongTeamNames) {
            val longName = team.fullNameBreak

            val breakIndex = longName.indexOf("\n")
            // Records where the name starts, so the break index from the bare name can be shifted
            // into span positions.
            val breakStart = span.length
            span.append(longName)

            if (breakIndex > -1) {
                span.setSize(0.7f, breakStart, breakStart + breakIndex)
            }

            // Two lines are allowed so a name containing a break can wrap onto its second line.
            findViewById<AppCompatTextView>(ViewIds.teamNameView).maxLines = 2
        }
        else {
            span.append(team.name)
            findViewById<AppCompatTextView>(ViewIds.teamNameView).maxLines = 1
        }

        // Preseason games show no record.
        if (!game.isPreseason) {
            // The +1 skips the separating space. For example, "3 Jets" has length 6, so the record
            // styling starts at index 7.
            val recordIndex = span.length + 1
            span.append(" ").append(team.getRecordForGame(game))

            span.setSizeToEnd(0.7f, recordIndex)
            span.setColorToEnd(recordColor, recordIndex)
            span.setFontToEnd("sans-serif-light", recordIndex)
        }

        findViewById<AppCompatTextView>(ViewIds.teamNameView).text = span

        // The logo is drawn as a square of logoSize on both sides; when logos are off, null clears
        // any previous left drawable.
        val logo = if (Settings.get.showLogos) team.logoDrawable else null
        logo?.setBounds(0, 0, logoSize, logoSize)
        findViewById<AppCompatTextView>(ViewIds.teamNameView).updateLeftDrawable(logo, true)

        // Only favorite teams get the right-hand icon, sized 11 by 13 dp; for others, null clears
        // it.
        val favicon = if(TeamFavorites.isFavorite(team)) AppCompatResources.getDrawable(context, R.drawable.favorite_list) else null
        favicon?.setBounds(0, 0, ScreenMetrics.dpToPx(11), ScreenMetrics.dpToPx(13))
        findViewById<AppCompatTextView>(ViewIds.teamNameView).updateRightDrawable(favicon, true)
    }

    /**
     * Builds the status text as newline-separated lines chosen by game state: a result line for
     * finished games, status text for cancelled, postponed or delayed games, then an optional week
     * line, then the day, and for upcoming games the time or "TBD".
     */
    private fun bindStatus(game: Game, team: Team, atHome: Boolean) {
        val status = SpannableStringBuilder()

        val weekDisplay = game.weekDisplay

        if (game.isComplete) {
            if (!game.hideScores()) {
                // The score is ordered from the schedule team's side. For example, home 24 and
                // away 17 gives "17-24" when the schedule team is away.
                val score = if (atHome) "${game.homeScore}-${game.awayScore}" else "${game.awayScore}-${game.homeScore}"

                val isWinner = game.winningTeamId == team.id
                // A completed game with no winning team id is treated as a tie; otherwise the
                // result depends on whether the winner is the schedule team.
                val isTie = game.winningTeamId == null

                // Shootout is checked first, so a game gets at most one prefix.
                if (game.isFinalShootOut) {
                    status.append("SO ")
                }
                else if (game.isFinalOvertime) {
                    status.append("OT ")
                }

                if (isTie) {
                    status.append("Tie ")
                }
                else if (isWinner) {
                    status.append("Win ")
                    status.setColorToEnd(R.color.won, 0)
                }
                else {
                    status.append("Loss ")
                    status.setColorToEnd(R.color.lost, 0)
                }


                status.append(score)
                // Font and size start at index 0, so they cover the prefix, the result word and
                // the score.
                status.setFontToEnd("sans-serif-medium", 0)
                status.setSizeToEnd(1.1f, 0)

                // Ends the result line. When scores are hidden, this whole line is skipped and the
                // status starts at the week.
                status.append("\n")
            }

            // The week line appears only when week text is present and not blank.
            if (!weekDisplay.isNullOrBlank()) {
                status.append(weekDisplay).append("\n")
            }
            status.append(game.start.relativeDayShort())
        }
        else if (game.isCancelledOrPostponed || game.isDelayed) {
            status.append(game.statusDisplay).append("\n")

            if (!weekDisplay.isNullOrBlank()) {
                status.append(weekDisplay).append("\n")
            }
            status.append(game.start.relativeDayShort())
        }
        else if (game.isTimeTBD) {
            if (!weekDisplay.isNullOrBlank()) {
                status.append(weekDisplay).append("\n")
            }
            status.append(game.start.relativeDayShort()).append("\nTBD")
        }
        else {
            if (!weekDisplay.isNullOrBlank()) {
                status.append(weekDisplay).append("\n")
            }
            status.append(game.start.relativeDayShort()).append("\n").append(game.start.formatTime())
        }

        findViewById<AppCompatTextView>(ViewIds.statusView).text = status
    }

    private fun bindBroadcast(game: Game) {
        // Each channel is shown only when its setting is on and the game has non-blank text for
        // it.
        val showTV = Settings.get.showTvInGameList && !game.tv.isNullOrBlank()
        val showRadio = Settings.get.showRadioInGameList && !game.radio.isNullOrBlank()
        // Completed or cancelled games never show channels, and neither do games with nothing to
        // show; in those cases the whole channel row is hidden.
        if (game.isCompleteOrCancelled || (!showTV && !showRadio)) {
            findViewById<LinearLayout>(ViewIds.channelLayout).visibility = View.GONE
            return
        }

        findViewById<LinearLayout>(ViewIds.channelLayout).visibility = View.VISIBLE

        if (showTV) {
            // The leading "a" is a placeholder character that setImage uses to place the icon
            // before the network name.
            val network = SpannableString("a ${game.tv}")
            network.setImage(tvIcon)
            findViewById<AppCompatTextView>(ViewIds.tvTextView).text = network
            findViewById<AppCompatTextView>(ViewIds.tvTextView).visibility = View.VISIBLE
        }
        else {
            findViewById<AppCompatTextView>(ViewIds.tvTextView).visibility = View.GONE
        }

        if (showRadio) {
            // This uses the same placeholder-character scheme as the TV line above.
            val network = SpannableString("a ${game.radio}")
            network.setImage(radioIcon)
            findViewById<AppCompatTextView>(ViewIds.radioTextView).text = network
            findViewById<AppCompatTextView>(ViewIds.radioTextView).visibility = View.VISIBLE
        }
        else {
            findViewById<AppCompatTextView>(ViewIds.radioTextView).visibility = View.GONE
        }
    }

    private fun bindAlarm(game: Game) {
        // The alarm appears only for games still ahead with a known time; the icon reflects
        // whether a game or team alarm is already set.
        if (game.isComplete || game.isTimeTBD || game.isCancelledOrPostponed) {
            findViewById<AppCompatImageView>(ViewIds.alarmImageView).visibility = View.GONE
        }
        else {
            findViewById<AppCompatImageView>(ViewIds.alarmImageView).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(ViewIds.alarmImageView).setImageDrawable(Util.getAlarmIcon(context, game.hasGameOrTeamAlarm))

            // The view's context must be a BaseActivity, or this cast throws; one listener serves
            // both click and long click.
            val alarmListener = AlarmClickListener(game, context as BaseActivity)
            findViewById<AppCompatImageView>(ViewIds.alarmImageView).setOnClickListener(alarmListener)
            findViewById<AppCompatImageView>(ViewIds.alarmImageView).setOnLongClickListener(alarmListener)
        }
    }
}
