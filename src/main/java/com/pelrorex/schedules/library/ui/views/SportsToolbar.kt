/*
 * Base toolbar that paints the theme color, runs a spinning sync indicator and shows per-game
 * alarm, share and ticket buttons. bindGame decides each button's visibility and click action from
 * the game's state. reset stops the indicator and hides the filter, alarm and ticket buttons, but
 * leaves share as it was. Child views are looked up by id on each call, so these methods need the
 * toolbar's inflated children.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.AlarmClickListener
import com.pelrorex.schedules.library.ui.activities.SportsActivity
import com.pelrorex.schedules.library.utils.ShareHelper
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import java.net.URLDecoder

open class SportsToolbar : Toolbar {
    private val logTag = SportsToolbar::class.java.simpleName

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private fun prepareSync() {
    }

    /**
     * One animation instance is shared by every start and stop of the sync icon; it is loaded in
     * init, before any constructor body runs.
     */
    private val rotateAnimation: Animation

    init {
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate)
    }

    private fun hideIcons() {
        findViewById<AppCompatImageView>(ViewIds.toolbarFilterIcon).visibility = View.GONE
        findViewById<AppCompatImageView>(ViewIds.toolbarAlarmIcon).visibility = View.GONE
        findViewById<AppCompatImageView>(ViewIds.toolbarTicketIcon).visibility = View.GONE
    }

    protected fun getActivity(): AppCompatActivity? {
        // Unwraps the context one level and returns its base context only when that is an
        // AppCompatActivity; otherwise it returns null.
        return (context as? ContextWrapper)?.baseContext as? AppCompatActivity
    }

    fun stopSync() {
        // Cancel and reset rewind the shared animation, so the next showSync starts it from the
        // beginning.
        rotateAnimation.cancel()
        rotateAnimation.reset()

        findViewById<FrameLayout>(ViewIds.toolbarSyncLayout).visibility = View.GONE
    }

    open fun reset() {
        stopSync()
        hideIcons()
    }

    fun showSync() {
        // Starting only when the layout is not already visible keeps repeated calls from
        // restarting the spin.
        if (findViewById<FrameLayout>(ViewIds.toolbarSyncLayout).visibility != View.VISIBLE) {
            prepareSync()

            findViewById<FrameLayout>(ViewIds.toolbarSyncLayout).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(ViewIds.toolbarSyncIcon).startAnimation(rotateAnimation)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Keeps the icon at the animation's final transformation after it ends instead of jumping
        // back.
        rotateAnimation.fillAfter = true

        setBackgroundColor(Settings.get.theme.color)
    }

    fun bindGame(game: Game) {
        title = ""
        // The alarm button is offered only for a game that is neither complete nor has its time
        // TBD. Its icon shows the on drawable when the game or its team has an alarm, and its
        // listener is attached only when the host is a SportsActivity.
        if (!game.isComplete && !game.isTimeTBD) {
            findViewById<AppCompatImageView>(ViewIds.toolbarAlarmIcon).visibility = View.VISIBLE
            (getActivity() as? SportsActivity)?.let { activity ->
                findViewById<AppCompatImageView>(ViewIds.toolbarAlarmIcon).setOnClickListener(
                    AlarmClickListener(game, activity) )
            }
            findViewById<AppCompatImageView>(ViewIds.toolbarAlarmIcon).setImageDrawable(
                AppCompatResources.getDrawable(context, if (game.hasGameOrTeamAlarm) R.drawable.titlebar_alarm_on else R.drawable.titlebar_alarm))
        } else {
            hideIcons()
        }
        // Share is hidden for a game whose time is TBD, also when a previous bind showed it.
        if (!game.isTimeTBD) {
            findViewById<AppCompatImageView>(ViewIds.toolbarShareIcon).visibility = View.VISIBLE
            @Suppress("ImplicitThis")
            findViewById<AppCompatImageView>(ViewIds.toolbarShareIcon).setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    ShareHelper.shareGameImage(game, game.liveBase?.statusLine1, context)
                }
            })
        } else {
            findViewById<AppCompatImageView>(ViewIds.toolbarShareIcon).visibility = View.GONE
        }

        // The ticket button is offered for a game that is not complete or cancelled and has a
        // non-blank ticket URL.
        if (!game.isCompleteOrCancelled() && !game.ticketUrl.isNullOrBlank()) {
            findViewById<AppCompatImageView>(ViewIds.toolbarTicketIcon).visibility = View.VISIBLE
            @Suppress("ImplicitThis")
            findViewById<AppCompatImageView>(ViewIds.toolbarTicketIcon).setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        // The stored URL is URL-decoded as UTF-8 before parsing, so an escaped %2F
                        // becomes a slash. Any failure, such as no app being able to open it, is
                        // logged and the tap is ignored.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(game.ticketUrl, "UTF-8"))))
                    } catch (t: Throwable) {
                        Log.e(logTag, "", t)
                    }
                }
            })
        } else {
            findViewById<AppCompatImageView>(ViewIds.toolbarTicketIcon).visibility = View.GONE
        }
    }
}
