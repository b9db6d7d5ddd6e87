package com.pelrorex.schedules.library.model

/**
 * Game events with a push topic of their own per game, e.g. Score for game 42 is "game_42_score".
 */
enum class GamePushEvents {
    Score,
    End,
    Period,
    Overtime,
    Close,
    RedZone;

    /**
     * RedZone for game 42 gives "game_42_redzone"; lowercase adds no separator.
     */
    fun key(gameId: Int): String = "game_${gameId}_${name.lowercase()}"
}
