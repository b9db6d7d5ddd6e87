/*
 * Lists the states a game can be in and maps each one to an Android string resource for display.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.scores.football.schedule.buffalo.bills.R

enum class GameStatus {
    scheduled, completed, postponed, suspended, delayed, cancelled;

    /**
     * Returns a resource id, not text, so it must be resolved through a Context; the exhaustive
     * when forces any new constant to get a label.
     */
    fun getLabel(): Int {
        return when (this) {
            scheduled -> R.string.game_status_scheduled
            completed -> R.string.game_status_complete
            postponed -> R.string.game_status_postponed
            suspended -> R.string.game_status_suspended
            delayed -> R.string.game_status_delayed
            cancelled -> R.string.game_status_cancelled
        }
    }
}
