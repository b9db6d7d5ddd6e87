package com.pelrorex.schedules.library.model

import kotlin.math.abs

/**
 * Lead times for the game start notice, in picker order; each has its own push topic per game,
 * e.g. Start15 for game 42 is "game_42_start_15".
 */
enum class GamePushStart(val minutes: Int) {
    Start0(0),
    Start5(5),
    Start10(10),
    Start15(15),
    Start30(30),
    Start60(60);

    fun key(gameId: Int): String = "game_${gameId}_start_$minutes"

    companion object {
        /**
         * The lead time closest to minutes, so any stored value maps to a picker row.
         */
        fun forMinutes(minutes: Int): GamePushStart = values().minByOrNull { abs(it.minutes - minutes) }!!
    }
}
