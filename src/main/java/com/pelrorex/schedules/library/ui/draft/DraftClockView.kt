/*
 * Shows the team on the clock in a draft, with optional panels for the previous and next picks,
 * and counts down the current pick's time once a second. Each update call refreshes the views,
 * then keeps, restarts or stops a shared Timer, depending on whether the pick changed or the time
 * has run out. Every tick moves to the main thread to redraw the time and decrement
 * secondsRemaining. Detaching the view from the window cancels the timer.
 */
package com.pelrorex.schedules.library.ui.draft

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.DraftPick
import com.pelrorex.schedules.library.model.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

class DraftClockView : LinearLayout {

    /**
     * The old timer is cancelled before a new one is created, so one countdown runs at a time.
     */
    private var clockTimer: Timer? = null
    /**
     * Keeps dropping below zero after time runs out, because the ticks keep decrementing it.
     */
    private var secondsRemaining = 0
    /**
     * Holds the pick from the last update, compared with equals to tell a repeated pick from a new
     * one.
     */
    private var currentPick: DraftPick? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Stops the timer's thread from posting redraws to a view that has left the window.
     */
    override fun onDetachedFromWindow() {
        clockTimer?.cancel()
        super.onDetachedFromWindow()
    }

    fun update(clockPick: DraftPick, lastPick: DraftPick?, nextPick: DraftPick?) {
        val isCurrentPick = clockPick == currentPick
        if (isCurrentPick && currentPick?.pickIn != true) {
            (clockPick.pickIn == true)
        }
        if (lastPick != null) {
            findViewById<DraftNextPreviousView>(ViewIds.lastPickLayout).pick = lastPick
            findViewById<View>(ViewIds.lastPickLayout).visibility = View.VISIBLE
            findViewById<View>(ViewIds.borderLast).visibility = View.VISIBLE
            findViewById<View>(ViewIds.lastPickLayout).setOnClickListener {
                DraftPickDetailActivity.launch(
                    lastPick.overallPick,
                    it.context
                )
            }
        } else {
            findViewById<View>(ViewIds.lastPickLayout).visibility = View.GONE
            findViewById<View>(ViewIds.borderLast).visibility = View.GONE
        }
        if (nextPick != null) {
            findViewById<DraftNextPreviousView>(ViewIds.nextPickLayout).pick = nextPick
            findViewById<View>(ViewIds.nextPickLayout).visibility = View.VISIBLE
            findViewById<View>(ViewIds.borderNext).visibility = View.VISIBLE
        } else {
            findViewById<View>(ViewIds.nextPickLayout).visibility = View.GONE
            findViewById<View>(ViewIds.borderNext).visibility = View.GONE
        }
        if (Settings.get.showLogos) {
            findViewById<AppCompatImageView>(ViewIds.clockIcon).setImageDrawable(clockPick.team?.logoDrawable)
        } else {
            findViewById<AppCompatImageView>(ViewIds.clockIcon).visibility = View.GONE
        }

        // The label is built from the team's nameModified, the round and the pick within the
        // round. A missing team prints as null.
        findViewById<AppCompatTextView>(ViewIds.clockInfo).text =
            "${clockPick.team?.nameModified}: Round ${clockPick.round}, Pick ${clockPick.roundPick}"
        currentPick = clockPick
        // For a repeated pick that is in and still has time left, the clock freezes at its last
        // shown value.
        if (!isCurrentPick || clockPick.pickIn == true) {
            clockTimer?.cancel()
        }
        clockPick.timeRemaining?.toInt()?.let { time ->
            if (!isCurrentPick || secondsRemaining <= 0) {
                clockTimer?.cancel()
                secondsRemaining = time
                // Creates a non-daemon timer that ticks immediately and then every 1000 ms.
                clockTimer = Timer("clock", false).apply {
                    scheduleAtFixedRate(object : TimerTask() {
                        override fun run() {
                            GlobalScope.launch(Dispatchers.Main) {
                                // For example, 125 seconds shows as 2:05, and zero or less shows
                                // Due Now.
                                val minutes = secondsRemaining / 60
                                val seconds = secondsRemaining % 60
                                findViewById<AppCompatTextView>(ViewIds.clockTime).text =
                                    if (secondsRemaining <= 0) {
                                        "Due Now"
                                    } else {
                                        "$minutes:${seconds.run {
                                            if (seconds < 10) {"0$seconds"} else {"$seconds"}
                                        }}"
                                    }
                                // The decrement happens after the display, so the first tick shows
                                // the full time.
                                secondsRemaining--
                            }
                        }
                    }, 0, 1000)
                }
                findViewById<AppCompatTextView>(ViewIds.clockTime).visibility = View.VISIBLE
            }
        }
            ?: if (clockPick.pickIn == true) {
                findViewById<AppCompatTextView>(ViewIds.clockTime).text = "Pick Is In"
                findViewById<AppCompatTextView>(ViewIds.clockTime).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatTextView>(ViewIds.clockTime).visibility = View.GONE
            }
    }

}
