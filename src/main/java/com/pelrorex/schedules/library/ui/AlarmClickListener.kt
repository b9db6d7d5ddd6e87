package com.pelrorex.schedules.library.ui

import android.view.View
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.ui.activities.BaseActivity
import com.pelrorex.schedules.library.ui.activities.NotificationActivity

/**
 * Opens the alarm screen (NotificationActivity) for a game, from a tap or a long press on its
 * alarm icon.
 */
class AlarmClickListener(private val game: Game, private val activity: BaseActivity) :
        View.OnClickListener, View.OnLongClickListener {

    override fun onClick(v: View) {
        NotificationActivity.launchForGame(game, activity)
    }

    /**
     * A long press opens the same screen as a tap. Returning true consumes the press, so no click
     * follows it.
     */
    override fun onLongClick(v: View): Boolean {
        onClick(v)
        return true
    }
}
