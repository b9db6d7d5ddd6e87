package com.pelrorex.schedules.library.model

/**
 * The constant names are the JSON text stored in the "game_filters" settings row.
 */
enum class GameFilterType {
    /**
     * The lower-case names are stored text, so renaming one leaves saved filters unreadable.
     */
    favorites,
    team,
    conference,
    division,
    collegeDivision,
    rankings
}
