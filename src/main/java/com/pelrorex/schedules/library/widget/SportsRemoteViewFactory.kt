/*
 * Supplies the rows of a home-screen collection widget that lists the current week's games.
 * onCreate either starts background initialization or loads at once; onDataSetChanged fetches the
 * week through loadGames, sorts it with a chain of wrapping comparators and replaces games, which
 * getCount, getViewAt and getItemId then read. getViewAt builds a fresh theme-dependent layout,
 * fills it through bindGame and its bindTeam, bindStatusRight and bindBroadcastStatus helpers, and
 * attaches a fill-in intent carrying the game id. Each comparator first asks the one it wraps and
 * only breaks ties with its own field, so the innermost one decides first.
 */
package com.pelrorex.schedules.library.widget

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.global.Initialization
import com.pelrorex.schedules.library.helpers.formatMonthDayDOWShort
import com.pelrorex.schedules.library.helpers.formatMonthDayDOWTimeShort
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R

import java.util.Comparator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.joda.time.LocalDate

/**
 * Factory handed to the widget host; all row methods read the single games list that
 * onDataSetChanged replaces.
 */
class SportsRemoteViewFactory : RemoteViewsService.RemoteViewsFactory{

    private val context: Context
    /**
     * Kept as passed and may be null.
     */
    private val intent: Intent?
    private var games: List<Game>
    /**
     * Picked once at construction between the dark and light highlight colors, so a later theme
     * change is not reflected here.
     */
    @ColorInt private val statusHighlightColor: Int
    /**
     * Icon passed to bindStatusBottomWithIcon when a TV network is shown.
     */
    @DrawableRes private val tvIconRes: Int
    /**
     * Icon passed to bindStatusBottomWithIcon when a radio station is shown.
     */
    @DrawableRes private val radioIconRes: Int

    constructor(context: Context, i: Intent?) {
        this.context = context
        this.intent = i
        // the widget id is read but not kept
        i?.getIntExtra("appWidgetId", 0)
        this.games = emptyList()

        statusHighlightColor = Util.selectByTheme(
            R.color.game_status_highlight_dark,
            R.color.game_status_highlight_light
        )
        tvIconRes = Util.selectByThemeId(
            R.drawable.icon_tv_dark,
            R.drawable.icon_tv_light
        )
        radioIconRes = Util.selectByThemeId(
            R.drawable.icon_radio_dark,
            R.drawable.icon_radio_light
        )
    }

    override fun onCreate() {
        Log.i(TAG, "onCreate, isDatabaseLoaded? ${Sports.instance.hasLeagues}")
        // Without leagues there is nothing to query, so initialization runs on the Default
        // dispatcher; games stays empty here and is filled only when onDataSetChanged runs.
        if(!Sports.instance.hasLeagues){
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    Initialization.instance.initialize()
                } catch (throwable: Throwable) {
                    Crashlytics.logException(throwable)
                    Log.e(TAG, "onCreate initialization failed: $throwable")
                }
            }
        } else {
            onDataSetChanged()
        }
    }

    /**
     * Background thread
     */
    override fun onDataSetChanged() {
        // Logs the size of the previous list, before the reload below.
        Log.w(TAG, "onDataSetChanged ${this.games.size}")
        val games = loadGames()
        var list = games
        // Precedence runs from the innermost comparator outward: favorites, then live, delayed,
        // scheduled, not cancelled or postponed, not complete, earlier start, TBD time. Example: a
        // finished favorite-team game sorts above a live non-favorite game because the favorite
        // check already differs.
        list = list.sortedWith(
            TbdTimeComparator<Game>(
            StartTimeComparator<Game>(
            CompleteComparator<Game>(
            CancelledOrPostponedComparator<Game>(
            ScheduledComparator<Game>(
            DelayedComparator<Game>(
            LiveComparator<Game>(
            FavoriteTeamComparator<Game>()
        ))))))))
        this.games = list
    }

    override fun onDestroy() {
    }

    override fun getCount(): Int {
        return games.size
    }

    override fun getViewAt(position: Int): RemoteViews {
        val rv = RemoteViews(
            SportsApp.application.packageName,
            getLayoutId()
        )
        // A position past the end, e.g. 5 with five games, yields an empty row instead of an index
        // error.
        if(position > games.size - 1){
            return rv
        }
        val game = games[position]

        bindGame(rv, game)

        // The game id travels as the "gid" extra, merged into the click template of the collection
        // view.
        val extras = Bundle().apply {
            putInt("gid", game.id)
        }

        val fillInIntent = Intent()
        fillInIntent.putExtras(extras)
        rv.setOnClickFillInIntent(R.id.container, fillInIntent)

        return rv
    }

    override fun getLoadingView(): RemoteViews {
        Log.i(TAG, "getLoadingView?")
        return RemoteViews(
            SportsApp.application.packageName,
            getLayoutId()
        )
    }

    override fun getItemId(position: Int): Long {
        // Row ids are game ids, which is what hasStableIds promises.
        return games[position].id.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getViewTypeCount(): Int {
        // Every row uses the one layout that getLayoutId picks for the current theme.
        return 1
    }

    fun getLayoutId() : Int {
        // Read on every call, so rows follow the live theme while the fields above keep their
        // construction-time choice.
        return if(Sports.instance.isDarkTheme){
            R.layout.widget_game_dark
        } else {
            R.layout.widget_game_light
        }
    }

    private fun bindGame(rv: RemoteViews, game: Game){
        val home = game.homeTeam
        val away = game.awayTeam

        // These views are reset first because the branches below set only some of them.
        rv.setViewVisibility(R.id.baseball_field_layout, View.GONE)
        rv.setViewVisibility(R.id.football_field_layout, View.GONE)

        rv.setTextViewText(R.id.status_bottom, "")
        rv.setTextViewText(R.id.status_right, "")

        //hidden by default
        rv.setViewVisibility(R.id.home_triangle, View.GONE)
        rv.setViewVisibility(R.id.away_triangle, View.GONE)

        // Without both teams the row shows placeholders and returns before status and broadcast
        // binding.
        if(home == null || away == null){
            rv.setTextViewText(R.id.away_name, "--")
            rv.setTextViewText(R.id.home_name, "--")
            rv.setTextViewText(R.id.away_score, "")
            rv.setTextViewText(R.id.home_score, "")
            return
        }

        val statusLight = androidx.core.content.ContextCompat.getColor(context, R.color.game_status_light)
        val recordLight = androidx.core.content.ContextCompat.getColor(context, R.color.game_record_light)

        bindTeam(home, game, rv, recordLight, isHome = true)
        bindTeam(away, game, rv, recordLight, isHome = false)

        bindStatusRight(game, rv, context)
        // Default status size; bindBroadcastStatus lowers it to 12 sp when it shows TV or radio.
        rv.setTextViewTextSize(R.id.status_bottom, TypedValue.COMPLEX_UNIT_SP, 13F)

        if(game.isLive){
            // When hideScores is true the score views are blanked even for a live game.
            rv.setTextViewText(R.id.home_score, if(game.hideScores()) "" else game.homeScore.toString() )
            rv.setTextViewText(R.id.away_score, if(game.hideScores()) "" else game.awayScore.toString() )

            // A live game without football details returns here and skips the broadcast binding
            // below.
            val footballLive = game.footballLive ?: return
            // Halftime or warm-up shows only a label on the right and hides the bottom status,
            // then returns.
            if(footballLive.isHalftime || footballLive.isPregameOrWarmup){
                rv.setTextViewText(R.id.status_right, if(footballLive.isHalftime) "Halftime" else "Warm-up")
                bindStatusBottom(null, rv, statusLight)
                return
            } else {
                rv.setTextViewText(R.id.status_right, footballLive.liveStatus(false))

                // A possession icon is set on the right of the team holding the ball; 0 removes
                // any icon.
                val homePossIcon = if(footballLive.isHomePossession(game)) R.drawable.possession_icon_light else 0
                val awayPossIcon = if(footballLive.isAwayPossession(game)) R.drawable.possession_icon_light else 0
                rv.setTextViewCompoundDrawables(R.id.home_name, 0, 0, homePossIcon, 0) //Left top right bottom
                rv.setTextViewCompoundDrawables(R.id.away_name, 0, 0, awayPossIcon, 0) //Left top right bottom

                // highlight is compared with true, so a null value uses the normal status color.
                rv.setTextColor(R.id.football_bottom_status, if(footballLive.highlight == true) statusHighlightColor else statusLight)
                bindStatusBottom(footballLive.statusLine1, rv, if(footballLive.highlight == true) statusHighlightColor else statusLight)
            }

        } else if(game.isComplete && !game.hideScores()){
            val homeScore = game.homeScore
            val awayScore = game.awayScore

            rv.setTextViewText(R.id.home_score, homeScore.toString())
            rv.setTextViewText(R.id.away_score, awayScore.toString())

            // The triangle marks the winner, e.g. 24 to 17 shows the home triangle; a tie shows
            // neither.
            when {
                homeScore > awayScore -> rv.setViewVisibility(R.id.home_triangle, View.VISIBLE)
                homeScore < awayScore -> rv.setViewVisibility(R.id.away_triangle, View.VISIBLE)
                else -> { }
            }
        } else {
            rv.setTextViewText(R.id.home_score, "")
            rv.setTextViewText(R.id.away_score, "")
        }

        // Runs for live games too, so a TV or radio line replaces the live status text, and with
        // neither shown the bottom layout is hidden.
        bindBroadcastStatus(game, recordLight, rv)
    }

    private fun bindStatusBottom(text: CharSequence?, rv: RemoteViews, @ColorInt textColor: Int){
        bindStatusBottomWithIcon(text, rv, textColor, 0)
    }

    /**
     * Null or blank text hides the whole bottom layout; iconRes 0 hides only the image.
     */
    private fun bindStatusBottomWithIcon(text: CharSequence?, rv: RemoteViews, @ColorInt textColor: Int, @DrawableRes iconRes: Int){
        if(text.isNullOrBlank()){
            rv.setViewVisibility(R.id.status_bottom_layout, View.GONE)
        } else {
            rv.setViewVisibility(R.id.status_bottom_layout, View.VISIBLE)
            rv.setTextViewText(R.id.status_bottom, text)
            rv.setTextColor(R.id.status_bottom, textColor)

            if(iconRes > 0){
                rv.setViewVisibility(R.id.status_bottom_img, View.VISIBLE)
                rv.setImageViewResource(R.id.status_bottom_img, iconRes)
            } else {
                rv.setViewVisibility(R.id.status_bottom_img, View.GONE)
            }
        }
    }

    private fun bindTeam(team: Team, game: Game, rv: RemoteViews, @ColorInt recordColor: Int, isHome: Boolean){

        // A null or non-positive rank adds no suffix.
        val rank = Sports.instance.polls.rankFor(team)

        // Example: rank 3 gives " (3)", appended after the name at 90% size.
        val rankString = if((rank ?: 0) > 0) " ($rank)" else ""
        val teamName = SpannableStringBuilder(team.nameModified)
        if(!TextUtils.isEmpty(rankString)){
            teamName.append(rankString)
            // The span covers exactly the appended suffix: the last rankString.length characters.
            teamName.setSpan(RelativeSizeSpan(0.9f), teamName.length - rankString.length, teamName.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

        rv.setViewVisibility(if(isHome) R.id.home_favorite else R.id.away_favorite, if(team.isFavorite) View.VISIBLE else View.GONE)
        rv.setTextViewText(if(isHome) R.id.home_name else R.id.away_name, teamName)

        val resId = if(isHome) R.id.home_logo else R.id.away_logo

        // The logo shows only when the setting is on and the team has a resource.
        if(Settings.get.showLogos && team.logoRes > 0){
            rv.setImageViewResource(resId, team.logoRes)
            rv.setViewVisibility(resId, View.VISIBLE)
        } else {
            rv.setViewVisibility(resId, View.GONE)
        }
    }

    private fun bindBroadcastStatus(game: Game, @ColorInt defaultColor: Int, rv: RemoteViews){
        // Finished, postponed or cancelled games never show a broadcast line.
        if(game.isComplete || game.isPostponed || game.isCancelled){
            rv.setViewVisibility(R.id.status_bottom_layout, View.GONE)
        } else {
            var isVisible = false
            // TV wins over radio; radio is tried only when TV was not shown.
            if(Settings.get.showTvInGameList && !TextUtils.isEmpty(game.tv)){
                bindStatusBottomWithIcon(game.tv, rv, defaultColor, tvIconRes)
                rv.setTextViewTextSize(R.id.status_bottom, TypedValue.COMPLEX_UNIT_SP, 12F)
                isVisible = true
            }
            if(!isVisible && Settings.get.showRadioInGameList && !TextUtils.isEmpty(game.radio)) {
                bindStatusBottomWithIcon(game.radio, rv, defaultColor, radioIconRes)
                rv.setTextViewTextSize(R.id.status_bottom, TypedValue.COMPLEX_UNIT_SP, 12F)
                isVisible = true
            }
            // With neither TV nor radio shown, this hides the bottom layout, including any live
            // status set earlier.
            rv.setViewVisibility(R.id.status_bottom_layout, if(isVisible) View.VISIBLE else View.GONE)
        }
    }

    private fun bindStatusRight(game: Game, rv: RemoteViews, context: Context){
        val tbdString = "TBD"
        // Branch order matters: live is checked first, and a TBD game shows "TBD" and its date
        // even if it is also complete.
        when {
            game.isLive -> {
                rv.setTextViewText(R.id.status_right, "")
            }
            game.isTimeTBD -> {
                rv.setTextViewText(R.id.status_right, "$tbdString\n${game.start.formatMonthDayDOWShort()}")
            }
            game.isComplete || game.isPostponed || game.isCancelled -> {
                rv.setTextViewText(R.id.status_right, "${game.statusDisplay}\n${game.start.formatMonthDayDOWShort()}")
            }
            else -> rv.setTextViewText(R.id.status_right, game.start.formatMonthDayDOWTimeShort())
        }
    }

    companion object {
        private const val TAG: String = "SportsRemoteViewFactory"

        /**
         * Set on each loadGames call before the query runs, so it holds the new week name even if
         * the query then throws.
         */
        var scheduleKey: String = ""

        /**
         * Any exception is reported and turns into an empty list, leaving the widget with no rows.
         */
        fun loadGames() : List<Game> {
            return try {
                // The week is derived from today's local date.
                val date = LocalDate.now()
                scheduleKey = Sports.instance.getWeekName(date)
                GameDataSource.instance.getGamesByWeek(scheduleKey)
            } catch (ex: Exception){
                Crashlytics.logException(ex)
                emptyList()
            }
        }

        /**
         * True when any game not complete or cancelled starts within five minutes or has already
         * started. Example: start 19:00 at 18:56 gives 18:55, which is past, so true.
         */
        fun hasGameStartingSoon(games: List<Game>) : Boolean {
            for(game in games){
                if(!game.isCompleteOrCancelled){
                    val fiveMinutesBeforeStart = game.start.minusMinutes(5)
                    if(fiveMinutesBeforeStart.isBeforeNow){
                        return true
                    }
                }
            }
            return false
        }
    }
}

/**
 * Innermost link with no inner comparator; its result has the highest priority in the chain.
 */
private class FavoriteTeamComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // if the first game has a favorite, it will be sorted higher than the second
        return compareValues((b as Game).hasFavoriteTeam, (a as Game).hasFavoriteTeam)
    }
}

/**
 * Each link casts to Game, so the chain works only on lists of Game; any other type fails with
 * ClassCastException.
 */
private class LiveComparator<T>(comparator: Comparator<T>) : Comparator<T> {
    private val comparator: Comparator<T> = comparator

    override fun compare(a: T, b: T): Int {
        val value = comparator.compare(a, b)
        return if(value == 0){
            // Arguments are swapped so a live game sorts before a non-live one.
            compareValues((b as Game).isLive, (a as Game).isLive)
        } else {
            value
        }
    }
}

private class DelayedComparator<T>(comparator: Comparator<T>) : Comparator<T> {
    private val comparator: Comparator<T> = comparator

    override fun compare(a: T, b: T): Int {
        val value = comparator.compare(a, b)
        return if(value == 0){
            // Delayed games sort before games that are not delayed.
            compareValues((b as Game).isDelayed, (a as Game).isDelayed)
        } else {
            value
        }
    }
}

private class ScheduledComparator<T>(comparator: Comparator<T>) : Comparator<T> {
    private val comparator: Comparator<T> = comparator

    override fun compare(a: T, b: T): Int {
        val value = comparator.compare(a, b)
        return if(value == 0){
            // Scheduled games sort before games that are not scheduled.
            compareValues((b as Game).isScheduled, (a as Game).isScheduled)
        } else {
            value
        }
    }
}

private class CancelledOrPostponedComparator<T>(comparator: Comparator<T>) : Comparator<T> {
    private val comparator: Comparator<T> = comparator

    override fun compare(a: T, b: T): Int {
        val value = comparator.compare(a, b)
        return if(value == 0){
            // Arguments are in natural order, so false sorts first and cancelled or postponed
            // games go after the others.
            compareValues((a as Game).isCancelledOrPostponed, (b as Game).isCancelledOrPostponed)
        } else {
            value
        }
    }
}

private class CompleteComparator<T>(comparator: Comparator<T>) : Comparator<T> {
    private val comparator: Comparator<T> = comparator

    override fun compare(a: T, b: T): Int {
        val value = comparator.compare(a, b)
        return if(value == 0){
            // Natural order again: finished games sink below unfinished ones.
            compareValues((a as Game).isComplete, (b as Game).isComplete)
        } else {
            value
        }
    }
}

private class StartTimeComparator<T>(comparator: Comparator<T>) : Comparator<T> {
    private val comparator: Comparator<T> = comparator

    override fun compare(a: T, b: T): Int {
        // if the first game is starting before the second game, it comes before, otherwise after
        val value = comparator.compare(a, b)
        return if(value == 0){
            // Only reached when all the inner checks tie, so start time orders games within a
            // group.
            compareValues((a as Game).start, (b as Game).start)
        } else {
            value
        }
    }
}

private class TbdTimeComparator<T>(comparator: Comparator<T>) : Comparator<T> {
    private val comparator: Comparator<T> = comparator

    override fun compare(a: T, b: T): Int {
        // games with a TBD time are sorted before the others
        val value = comparator.compare(a, b)
        return if(value == 0){
            // Outermost link: it matters only when every inner comparison, start time included,
            // ties.
            compareValues((b as Game).isTimeTBD, (a as Game).isTimeTBD)
        } else {
            value
        }
    }
}
