/*
 * Renders one game as a list row: scores or betting odds, team names with rank, record, logo and
 * favorite marks, the start time or result, TV and radio channels, and an alarm button, plus a
 * field view and status lines while a football game is live. setGame stores the game and an
 * optional perspective team and then calls update, which runs the per-area updaters in a fixed
 * order and can be called again to refresh the row. Every child is found through ViewIds, so the
 * row must come from a layout holding those ids. The field view, which starts as a ViewStub, and
 * the possession drawables are created on first use and then kept on the instance, so rebinding
 * the row to another game reuses them.
 */
package com.pelrorex.schedules.library.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.formatTime
import com.pelrorex.schedules.library.helpers.isToday
import com.pelrorex.schedules.library.helpers.relativeDayShort
import com.pelrorex.schedules.library.helpers.setImage
import com.pelrorex.schedules.library.helpers.setColorToEnd
import com.pelrorex.schedules.library.helpers.setFontToEnd
import com.pelrorex.schedules.library.helpers.setSize
import com.pelrorex.schedules.library.helpers.setSizeToEnd
import com.pelrorex.schedules.library.helpers.setStyleToEnd
import com.pelrorex.schedules.library.helpers.themedColor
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
import com.pelrorex.schedules.library.ui.game.BaseballFieldView
import com.pelrorex.schedules.library.utils.ListItemDrawables
import com.pelrorex.schedules.library.helpers.isSet
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class GameView : FrameLayout {

    private var gameId: Int = 0

    private lateinit var game: Game

    /**
     * Themed colors and drawables are resolved once, when the view is constructed. A theme change
     * therefore reaches only rows built after it.
     */
    val highlightColorRes = themedColorRes(R.color.game_status_highlight_dark, R.color.game_status_highlight_light)
    val highlightColor = themedColor(R.color.game_status_highlight_dark, R.color.game_status_highlight_light)
    private val scoreInProgressColor = themedColor(R.color.game_score_in_progress_dark, R.color.game_score_in_progress_light)
    private val scoreColor = themedColor(R.color.game_score_dark, R.color.game_score_light)
    private val recordColor = themedColor(R.color.game_record_dark, R.color.game_record_light)
    private val recordColorRes = themedColorRes(R.color.game_record_dark, R.color.game_record_light)
    /**
     * Despite its name, this holds a resource id from themedColorRes. It goes to setColorToEnd,
     * which below also receives raw R.color ids.
     */
    private val rankColor = themedColorRes(R.color.white, android.R.color.black)
    private val bottomStatusColor = themedColor(R.color.game_status_bottom_dark, R.color.game_status_bottom_light)
    private val tvIconRes = themedDrawableRes(R.drawable.icon_tv_dark, R.drawable.icon_tv_light)
    private val radioIconRes = themedDrawableRes(R.drawable.icon_radio_dark, R.drawable.icon_radio_light)

    /**
     * Fixed at construction: 24dp when long two-line names are shown, otherwise 18dp. Changing the
     * setting later does not resize logos in rows that already exist.
     */
    private val logoSize = if (Settings.get.showLongTeamNames) largeLogoSize else smallLogoSize

    /**
     * Both stay null until first needed. A ViewStub can be inflated only once because it removes
     * itself from the hierarchy, so the created view is kept here and reused.
     */
    private var footballFieldView: FootballFieldView? = null
    private var baseballFieldView: BaseballFieldView? = null

    /**
     * Possession drawables are cached per row by getPossessionIcon. Their bounds are set once,
     * when each is created.
     */
    private var noPossessionIcon: Drawable? = null
    private var possessionIcon: Drawable? = null

    /**
     * This is the perspective team. When set, updateTimeView shows Win, Loss or Tie from its side,
     * and updateTeamView leaves the favorite mark off this team's own name.
     */
    private var team: Team? = null

    /**
     * The lookups in update expect children from an inflated layout. onFinishInflate runs only
     * after XML inflation, not when the view is built in code.
     */
    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    companion object {
        /**
         * These sizes are computed once, when the class is first used. ScreenMetrics must already
         * be able to convert dp by then.
         */
        val smallLogoSize = ScreenMetrics.dpToPx(18)
        val largeLogoSize = ScreenMetrics.dpToPx(24)
    }

    /**
     * gameId always ends up equal to game.id.
     */
    fun setGame(game: Game, team: Team?) {
        // Stored before update runs, because updateTeamView and updateTimeView read it.
        this.team = team

        this.game = game
        gameId = game.id

        // game is lateinit, so update must not run before the first setGame. Otherwise it throws
        // UninitializedPropertyAccessException.
        update()
    }

    fun update() {
        // Order matters. updateTeamView sets each name's left and right drawables, and
        // updateFootballLive runs after it so its possession icons replace one of them. If the
        // order were reversed, the team update would wipe the possession icons.
        updateScores()
        updateAlarmIcon()
        updateChannels()
        updateTimeView()

        val team = game.homeTeam
        updateTeamView(team, findViewById<View>(ViewIds.homeNameView) as TextView)

        val awayTeam = game.awayTeam
        updateTeamView(awayTeam, findViewById<View>(ViewIds.awayNameView) as TextView)

        // The color is reset on every update because the delayed or suspended branch switches it
        // to highlightColor. Without the reset, a recycled row would keep the highlight.
        findViewById<AppCompatTextView>(ViewIds.bottomStatusTextView).setTextColor(bottomStatusColor)

        // The right status text appears only for live games. When footballLive is null,
        // updateFootballLive does nothing.
        if (this.game.isLive) {
            findViewById<AppCompatTextView>(ViewIds.rightStatusTextView).visibility = View.VISIBLE

            updateFootballLive()
        } else {
            findViewById<AppCompatTextView>(ViewIds.rightStatusTextView).visibility = View.GONE
            // Non-live games hide both field views and the bottom status block, so a recycled row
            // that was live shows none of them.
            hideFieldViews()
            findViewById<FrameLayout>(ViewIds.bottomStatusLayout).visibility = View.GONE
        }
    }

    private fun hideFieldViews() {
        if (footballFieldView != null) {
            footballFieldView!!.visibility = View.GONE
        }
        if (baseballFieldView != null) {
            baseballFieldView!!.visibility = View.GONE
        }
    }

    private fun updateFootballLive() {
        val live = game.footballLive
        if (live != null) {
            if (this.footballFieldView == null) {
                // The stub is found and inflated only on the first live bind. The new view's
                // layout params then get 6dp bottom, left and right margins.
                footballFieldView = (findViewById<View>(ViewIds.footballFieldStub) as ViewStub).inflate() as FootballFieldView
                ((footballFieldView!!.layoutParams) as ViewGroup.MarginLayoutParams).bottomMargin = ScreenMetrics.dpToPx(6)
                ((footballFieldView!!.layoutParams) as ViewGroup.MarginLayoutParams).leftMargin = ScreenMetrics.dpToPx(6)
                ((footballFieldView!!.layoutParams) as ViewGroup.MarginLayoutParams).rightMargin = ScreenMetrics.dpToPx(6)
            }
            footballFieldView?.visibility = View.VISIBLE
            // The field is rebound on every update, so it follows the latest live data.
            footballFieldView?.bindGame(game, ScreenMetrics.dpToPx(28))

            // At halftime or pregame, only the short label is shown. The early return skips the
            // bottom line and the possession icons, so the name views keep the drawables
            // updateTeamView just set.
            if (live.isHalftime || live.isPregameOrWarmup) {
                findViewById<AppCompatTextView>(ViewIds.rightStatusTextView).text = if (live.isHalftime) "Halftime" else "Pregame"
                findViewById<FrameLayout>(ViewIds.bottomStatusLayout).visibility = View.GONE
                return
            }

            findViewById<AppCompatTextView>(ViewIds.rightStatusTextView).text = live.liveStatus(false)

            findViewById<FrameLayout>(ViewIds.bottomStatusLayout).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(ViewIds.bottomStatusTextView).visibility = View.VISIBLE

            // Set bottom line
            if (game.isDelayed || game.isSuspended) {
                findViewById<AppCompatTextView>(ViewIds.bottomStatusTextView).text = suspendedOrDelayedText
                findViewById<AppCompatTextView>(ViewIds.bottomStatusTextView).setTextColor(highlightColor)
            } else {
                findViewById<AppCompatTextView>(ViewIds.bottomStatusTextView).text = live.statusLine1
            }

            // Each side gets a drawable: the possession icon or the none icon. Both use the same
            // 17 x 14.67dp bounds, so the names line up the same way whichever team has the ball.
            val homePossession = live.isHomePossession(game)
            val homeDrawable = getPossessionIcon(homePossession)
            val awayDrawable = getPossessionIcon(live.isAwayPossession(game))

            // With logos on, the logo holds the left slot, so possession goes right and replaces
            // the favorite mark. Without logos, the left slot is free, so possession goes there.
            if (Settings.get.showLogos) {
                (findViewById<View>(ViewIds.homeNameView) as TextView).updateRightDrawable(homeDrawable, true)
                (findViewById<View>(ViewIds.awayNameView) as TextView).updateRightDrawable(awayDrawable, true)
            } else {
                (findViewById<View>(ViewIds.homeNameView) as TextView).updateLeftDrawable(homeDrawable, true)
                (findViewById<View>(ViewIds.awayNameView) as TextView).updateLeftDrawable(awayDrawable, true)
            }
        }
    }

    private val suspendedOrDelayedText: String
        get() {
            // The live ticker is used when present. Otherwise the text falls back to the delayed
            // or suspended string, with delayed checked first.
            var text: String = game.live?.ticker
                    ?: (
                    if (game.isDelayed)
                        context.getString(R.string.game_status_delayed)
                    else
                        context.getString(R.string.game_status_suspended)
                    )

            // For a suspended game with a set start time, a restart suffix is added even after a
            // ticker. Today it reads "<text> • Restart at <time>"; otherwise it reads "<text> •
            // Restart <relative day> <time>".
            if (game.isSuspended && game.start.isSet) {
                text += " \u2022 Restart " + if (game.start.isToday())
                    "at ${game.start.formatTime()}"
                else
                    game.start.relativeDayShort() + " " + game.start.formatTime()
            }

            return text
        }

    @SuppressLint("SetTextI18n")
    private fun updateScores() {
        // Live or finished games show real scores at 18sp. Live scores use the in-progress color
        // and finished ones the normal score color.
        if ((game.isLive) || game.isComplete) {
            findViewById<TextView>(ViewIds.homeScoreView).text = game.homeScore.toString()

            findViewById<AppCompatTextView>(ViewIds.awayScoreView).text = game.awayScore.toString()

            findViewById<AppCompatTextView>(ViewIds.awayScoreView).setTextColor(if (this.game.isLive) this.scoreInProgressColor else this.scoreColor)
            findViewById<TextView>(ViewIds.homeScoreView).setTextColor(if (this.game.isLive) this.scoreInProgressColor else this.scoreColor)

            findViewById<TextView>(ViewIds.homeScoreView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            findViewById<AppCompatTextView>(ViewIds.awayScoreView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)

            // The score text is still set, but hideScores keeps both views gone.
            findViewById<TextView>(ViewIds.homeScoreView).visibility = if (game.hideScores) View.GONE else View.VISIBLE
            findViewById<AppCompatTextView>(ViewIds.awayScoreView).visibility = if (game.hideScores) View.GONE else View.VISIBLE
        } else {
            // Before the game, odds replace the scores when the setting is on, odds exist and the
            // game is not cancelled or postponed. The home view shows the spread or moneyline and
            // the away view the total, at 16sp in the record color.
            if (Settings.get.showOdds && game.hasOdds && !game.isCancelledOrPostponed) {
                val home = findViewById<View>(ViewIds.homeScoreView) as TextView
                home.text = game.odds?.spreadOrMoneyline

                val away = findViewById<View>(ViewIds.awayScoreView) as TextView
                away.text = game.odds?.total

                findViewById<TextView>(ViewIds.homeScoreView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                findViewById<AppCompatTextView>(ViewIds.awayScoreView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                findViewById<AppCompatTextView>(ViewIds.awayScoreView).setTextColor(recordColor)
                findViewById<TextView>(ViewIds.homeScoreView).setTextColor(recordColor)

                findViewById<TextView>(ViewIds.homeScoreView).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(ViewIds.awayScoreView).visibility = View.VISIBLE
            } else {
                // With no scores or odds to show, both views are hidden, so a recycled row keeps
                // no old numbers.
                findViewById<TextView>(ViewIds.homeScoreView).visibility = View.GONE
                findViewById<AppCompatTextView>(ViewIds.awayScoreView).visibility = View.GONE
            }
        }

        // A winner triangle appears only for finished games with visible scores, and only on the
        // side that is strictly ahead. At 17-24 only the away triangle shows; at 21-21 neither
        // does.
        if (game.isComplete && !game.hideScores) {
            val homeTriangle = findViewById<View>(ViewIds.homeTriangleView) as ImageView
            homeTriangle.visibility = if (game.homeScore > this.game.awayScore) View.VISIBLE else View.GONE

            val awayTriangle = findViewById<View>(ViewIds.awayTriangleView) as ImageView
            awayTriangle.visibility = if (game.homeScore >= this.game.awayScore) View.GONE else View.VISIBLE
            return
        }

        // This is reached for unfinished games or hidden scores. Both triangles are cleared.
        findViewById<View>(ViewIds.homeTriangleView).visibility = View.GONE
        findViewById<View>(ViewIds.awayTriangleView).visibility = View.GONE
    }

    /**
     * Both icons are built lazily and cached. The dark or light variant is chosen from
     * Sports.isDarkTheme only at creation. When neither team has possession, the same cached
     * instance goes on both name views.
     */
    private fun getPossessionIcon(possession: Boolean): Drawable? {
        if (possession) {
            var icon = possessionIcon
            if (icon != null) {
                return icon
            }

            icon = AppCompatResources.getDrawable(
                context,
                if (Sports.isDarkTheme) R.drawable.possession_icon else R.drawable.possession_icon_light
            )
            possessionIcon = icon
            icon?.setBounds(0, 0, ScreenMetrics.dpToPx(17), ScreenMetrics.dpToPx(14.666666f))
            return possessionIcon
        }

        var icon = noPossessionIcon
        if (icon != null) {
            return icon
        }

        icon = AppCompatResources.getDrawable(context, R.drawable.possession_icon_none)
        noPossessionIcon = icon
        icon?.setBounds(0, 0, ScreenMetrics.dpToPx(17), ScreenMetrics.dpToPx(14.666666f))
        return noPossessionIcon
    }

    private fun updateTeamView(team: Team?, view: TextView) {
        val title = SpannableStringBuilder()
        var favicon: Drawable? = null

        if (team != null) {
            // A missing rank becomes 0, so unranked teams get no prefix. For rank 5, "5" gets the
            // bold and rank color spans from index 0, and only then is the space appended.
            val rank = Sports.polls.rankFor(team) ?: 0
            if (rank > 0) {
                title.append(rank.toString())
                title.setStyleToEnd(Typeface.BOLD, 0)
                title.setColorToEnd(rankColor, 0)
                title.append(" ")
            }

            if (Settings.get.showLongTeamNames) {
                // fullNameBreak carries a newline between its two lines. setSize shrinks the range
                // from 0 to the break index to 70%.
                val index = team.fullNameBreak.indexOf("\n")
                if (index > -1) {
                    title.append(team.fullNameBreak)
                    title.setSize(0.7f, 0, index)
                }
                // maxLines follows the name mode: two lines for the broken long name, one for the
                // short name.
                view.maxLines = 2
            } else {
                title.append(team.name)
                view.maxLines = 1
            }

            // No record is shown for preseason games or when scores are hidden.
            if (!game.isPreseason) {
                if (!game.hideScores) {
                    // The +1 skips the separating space. For the title "Bills" (length 5), the
                    // record spans start at 6, right after the space. The record is drawn at 65%
                    // size in a light font and the record color.
                    val recordPosition = title.length + 1
                    title.append(" ").append(team.getRecordForGame(game))
                    title.setSizeToEnd(.65f, recordPosition)
                    title.setColorToEnd(recordColorRes, recordPosition)
                    title.setFontToEnd("sans-serif-light", recordPosition)
                }
            }

            view.text = title

            var logoDrawable: Drawable? = null
            if (Settings.get.showLogos) {
                logoDrawable = team.logoDrawable
            }

            // The logo is sized as a logoSize square. Passing null to updateLeftDrawable clears
            // any logo left over from a previous bind.
            if (logoDrawable != null) {
                logoDrawable.setBounds(0, 0, logoSize, logoSize)
            }

            view.updateLeftDrawable(logoDrawable, true)

            // The favorite mark goes on any favorite team except the perspective team. With no
            // perspective team, every favorite gets it.
            if (TeamFavorites.isFavorite(team) && (this.team == null || team.id != this.team!!.id)) {
                favicon = AppCompatResources.getDrawable(context, R.drawable.favorite_list)
            }

            favicon?.setBounds(0, 0, ScreenMetrics.dpToPx(11), ScreenMetrics.dpToPx(13))
            // favicon may be null here, which clears the right drawable on rows that are not
            // favorites.
            view.updateRightDrawable(favicon, true)
        } else {
            // Without a team, the row shows "--" and all four compound drawables are removed.
            Log.w("GameView", "updateView, team is NULL for game " + this.game.id)
            view.text = "--"
            view.setCompoundDrawables(null, null, null, null)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateAlarmIcon() {
        // The alarm appears only for games that are not finished, not time-TBD and not cancelled
        // or postponed. Its icon reflects whether a game or team alarm is already set.
        if (!game.isComplete && !game.isTimeTBD && !game.isCancelledOrPostponed) {
            val alarm = findViewById<View>(ViewIds.alarmImageView) as ImageView
            alarm.visibility = View.VISIBLE

            val image = findViewById<View>(ViewIds.alarmImageView) as AppCompatImageView
            image.setImageDrawable(Util.getAlarmIcon(context, game.hasGameOrTeamAlarm))
            // context is cast to BaseActivity, so the row must be created with such an activity's
            // context, or this cast throws. One listener handles both click and long click.
            val callback = AlarmClickListener(game, context as BaseActivity)
            findViewById<AppCompatImageView>(ViewIds.alarmImageView).setOnClickListener(callback)
            findViewById<AppCompatImageView>(ViewIds.alarmImageView).setOnLongClickListener(callback)
        } else {
            val alarm = findViewById<View>(ViewIds.alarmImageView) as ImageView
            alarm.visibility = View.GONE
        }
    }

    /**
     * The away line comes first. The two lines are joined with a spaced bullet only when both are
     * non-blank; otherwise line, the away part, is returned unchanged.
     */
    private fun getProbablePitchersLine(): CharSequence {
        var line: CharSequence = ""
        var line2: CharSequence = ""

        val awayProbable = game.listPreview?.awayProbable
        if (awayProbable != null) {
            line = awayProbable.probableLine(this.game.awayTeam)
        }

        val homeProbable = game.listPreview?.homeProbable
        if (homeProbable != null) {
            line2 = homeProbable.probableLine(this.game.homeTeam)
        }

        if (!line.isBlank() && !line2.isBlank()) {
            line = SpannableStringBuilder(line)
                    .append("  \u2022  ")
                    .append(line2)
        }

        return line
    }

    @SuppressLint("SetTextI18n")
    private fun updateChannels() {
        // Each channel needs its list setting on and a non-blank value. The whole channel block is
        // hidden for finished or cancelled games, or when neither channel qualifies.
        val allowTv = Settings.get.showTvInGameList && !game.tv.isNullOrBlank()
        val allowRadio = Settings.get.showRadioInGameList && !game.radio.isNullOrBlank()
        if (!game.isCompleteOrCancelled && (allowTv || allowRadio)) {
            findViewById<LinearLayout>(ViewIds.channelLayout).visibility = View.VISIBLE

            if (allowTv) {
                // The leading "a " is a placeholder character whose span, set by setImage, takes
                // the tv or radio icon resource.
                val tv = SpannableString("a ${this.game.tv}")
                tv.setImage(tvIconRes)
                (findViewById<View>(ViewIds.tvTextView) as AppCompatTextView).text = tv
                findViewById<AppCompatTextView>(ViewIds.tvTextView).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatTextView>(ViewIds.tvTextView).visibility = View.GONE
            }

            if (allowRadio) {
                // Same placeholder-icon scheme as TV, using the radio icon.
                val radio = SpannableString("a ${this.game.radio}")
                radio.setImage(radioIconRes)
                (findViewById<View>(ViewIds.radioTextView) as AppCompatTextView).text = radio
                findViewById<AppCompatTextView>(ViewIds.radioTextView).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatTextView>(ViewIds.radioTextView).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(ViewIds.channelLayout).visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateTimeView() {
        // Live games hide the time view, because the status views carry that information.
        if (game.isLive) {
            findViewById<View>(ViewIds.timeView).visibility = View.GONE
        } else {
            val text = SpannableStringBuilder()
            findViewById<View>(ViewIds.timeView).visibility = View.VISIBLE
            // With a perspective team, the text has several lines: a result or status, an optional
            // week, then the day. A finished overtime win in week 5 reads "OT Win\nWeek
            // 5\n<relative day>".
            if (team != null) {
                val week = game.weekDisplay
                val myTeam = team!!
                if (game.isComplete) {
                    if (!game.hideScores) {
                        val won = game.winningTeamId == myTeam.id
                        // A null winner counts as a draw and shows "Tie". The won check compares
                        // against the perspective team's id.
                        val draw = game.winningTeamId == null

                        if (game.isFinalShootOut) {
                            text.append("SO ")
                        } else if (game.isFinalOvertime) {
                            text.append("OT ")
                        }

                        if (draw) {
                            text.append("Tie")
                        } else if (won) {
                            // Win and Loss use fixed R.color ids, not themed ones. Their spans
                            // start at 0, so they also color any "SO " or "OT " prefix.
                            text.append("Win").setColorToEnd(R.color.won, 0)
                        } else {
                            text.append("Loss").setColorToEnd(R.color.lost, 0)
                        }

                        // The font and size spans are applied before the newline is appended, so
                        // they cover only the result line.
                        text.setFontToEnd("sans-serif-medium", 0)
                        text.setSizeToEnd(1.1f, 0)

                        text.append("\n")
                    } else {
                        // With hidden scores, the plain status text replaces the result.
                        text.append(game.statusDisplay).append("\n")
                    }

                    if (week.isNotBlank()) {
                        text.append(week).append("\n")
                    }

                    text.append(game.start.relativeDayShort())
                } else if (game.isCancelledOrPostponed) {
                    text.append(game.statusDisplay).append("\n")
                    if (week.isNotBlank()) {
                        text.append(week).append("\n")
                    }
                    text.append(game.start.relativeDayShort())
                } else {
                    if (game.isTimeTBD) {
                        if (week.isNotBlank()) {
                            text.append(week).append("\n")
                        }
                        // A game with a TBD time shows its day and then "TBD" on the next line.
                        text.append(game.start.relativeDayShort()).append("\nTBD")
                    } else {
                        if (week.isNotBlank()) {
                            text.append(week).append("\n")
                        }

                        text
                                .append(game.start.relativeDayShort())
                                .append("\n")
                                .append(game.start.formatTime())
                    }
                }

                val time = findViewById<View>(ViewIds.timeView) as AppCompatTextView
                time.text = text
            } else {
                // Without a perspective team, the row shows a single line: the status, "TBD" or
                // the start time.
                if (game.isCompleteOrCancelled) {
                    text.append(game.statusDisplay)
                } else {
                    if (game.isTimeTBD) {
                        text.append("TBD")
                    } else {
                        text.append(game.start.formatTime())
                    }
                }

                val time = findViewById<View>(ViewIds.timeView) as AppCompatTextView
                time.text = text
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The bottom status text is shifted up 4dp.
        findViewById<View>(ViewIds.bottomStatusTextView).translationY = ScreenMetrics.dpToPxFloat(-4)
        findViewById<LinearLayout>(ViewIds.container).background = ListItemDrawables.getGameItemDrawable(false)
        // Every ScreenMetrics.screenWidth up to 800 gets 13sp channel, status and time text. The
        // score sizes are not in this list, because updateScores sets them on each bind.
        if (ScreenMetrics.screenWidth <= 800) {
            findViewById<AppCompatTextView>(ViewIds.tvTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            findViewById<AppCompatTextView>(ViewIds.radioTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            findViewById<AppCompatTextView>(ViewIds.bottomStatusTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            findViewById<AppCompatTextView>(ViewIds.rightStatusTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            findViewById<AppCompatTextView>(ViewIds.timeView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        }
    }
}
