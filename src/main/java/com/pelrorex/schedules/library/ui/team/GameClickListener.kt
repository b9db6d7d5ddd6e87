package com.pelrorex.schedules.library.ui.team

import android.view.View
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.ui.activities.GameActivity

/**
 * Opens the game page of a row's game.
 */
class GameClickListener(private val game: Game) : View.OnClickListener {
    override fun onClick(v: View) {
        // Unlike TeamClickListener, this starts the activity from the tapped view's own context.
        GameActivity.start(game.id, v.context)
    }
}
