/*
 * Fills one drive summary row. It shows a team logo or short name, a stats line, the drive result
 * and, in some cases, a football field diagram. All work happens in bindDrive, which finds
 * children by ViewIds on each call. The inflated layout must therefore contain teamView, textView,
 * resultView and footballFieldView before it is called. Each call sets every one of those
 * children, so a recycled row keeps nothing from the drive it showed before.
 */
package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.football.Drive
import com.pelrorex.schedules.library.ui.views.FootballFieldView
import com.pelrorex.schedules.library.utils.ScreenMetrics

class DriveHeaderView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    fun bindDrive(drive: Drive, game: Game, liveUpdates: Boolean) {
        val showLogos = Settings.get.showLogos
        // The logo is fetched only when the showLogos setting is on and the drive has a team;
        // otherwise the name text is used.
        val logoDrawable = if(showLogos) drive.team?.logoDrawable(true) else null
        val hasLogoDrawable = logoDrawable != null
        logoDrawable?.let {
            // setCompoundDrawables draws a drawable using its own bounds, so the logo gets a fixed
            // 22dp square here.
            it.setBounds(0,0, ScreenMetrics.instance.dpToPx(22), ScreenMetrics.instance.dpToPx(22))
        }
        // Without a logo this clears the one a reused view showed.
        findViewById<AppCompatTextView>(ViewIds.teamView).setCompoundDrawables(logoDrawable, null, null, null)
        // With a logo the name text is emptied so only the image shows.
        findViewById<AppCompatTextView>(ViewIds.teamView).text = if(hasLogoDrawable) "" else drive.team?.shortName ?: ""
        val sbStats = StringBuilder()
        // With zero plays the stats line stays empty, even if yards or time are known. For
        // example, 6 plays, 42.7 yards and "3:15" give "6 plays • 42 yds • 3:15". One play with 1
        // yard gives "1 play • 1 yd".
        if(drive.numPlays > 0) {
            sbStats.append(drive.numPlays)
            sbStats.append(" play")
            if(drive.numPlays > 1) sbStats.append("s")
            // The yard count is truncated by toInt before the singular check, so 1.9 yards prints
            // as "1 yd".
            drive.yardsGained?.toInt()?.let { yards ->
                sbStats.append(" \u2022 ")
                sbStats.append(yards)
                sbStats.append(" yd")
                if(yards != 1) sbStats.append("s")
            }
            // A zero clock is left out just like a missing one.
            if(!drive.time.isNullOrBlank() && drive.time != "0:00") {
                sbStats.append(" \u2022 ")
                sbStats.append(drive.time)
            }
        }
        findViewById<AppCompatTextView>(ViewIds.textView).text = sbStats
        findViewById<AppCompatTextView>(ViewIds.resultView).text = drive.result ?: ""
        val gameLive = game.footballLive
        // The field is only drawn for finished games, at halftime, or when not following live updates
        val hideFootballFieldView =
            !game.isCompleteOrCancelled() && (gameLive?.isHalftime != true) && liveUpdates

        // Besides the live-game rule above, the field is also hidden when the drive has no result
        // text or no field data.
        if (hideFootballFieldView || drive.result.isNullOrBlank() || drive.fieldInfo == null) {
            findViewById<FootballFieldView>(ViewIds.footballFieldView).visibility = GONE
        } else {
            findViewById<FootballFieldView>(ViewIds.footballFieldView).apply {
                visibility = VISIBLE
                bindFieldInfo(drive.fieldInfo, game)
            }
        }
    }
}
