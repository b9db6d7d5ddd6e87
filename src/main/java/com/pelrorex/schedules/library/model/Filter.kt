package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonClass

/**
 * The single game filter of older versions, kept only so FilterMigration can turn a stored one
 * into game filters.
 */
@JsonClass(generateAdapter = true)
class Filter {

    /**
     * Left as it is, so stored filters still parse for FilterMigration.
     */
    enum class Type {
        None,
        Conference,
        Division,
        Team,
        Rankings,
        FavoriteTeams
    }

    var filterType: Type = Type.None

    var filterValue: Int = 0
}
