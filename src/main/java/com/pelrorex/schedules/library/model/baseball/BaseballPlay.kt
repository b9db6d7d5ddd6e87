/*
 * Holds one baseball play read from short JSON keys and presents it as a PlayItem. Text and title
 * use the Spanish variant when Util.isSpanishOrPortuguese() is true and that variant is non-blank,
 * otherwise the default text; team resolves teamId through Sports.teamsById.
 */
package com.pelrorex.schedules.library.model.baseball

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.ui.fragments.gamestats.PlayItem
import com.pelrorex.schedules.library.utils.Util
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BaseballPlay(
    @Json(name = "d") val _description: String? = null,
    @Json(name = "de") val _descriptionSpanish: String? = null,
    @Json(name = "e") val _header: String? = null,
    @Json(name = "ee") val _headerSpanish: String? = null,
    @Json(name = "o") val outs: Int? = null,
    @Json(name = "sp") val isScore: Boolean = false,
    @Json(name = "s") val score: String? = null,
    @Json(name = "t") val teamId: Int? = null
) : PlayItem {

    val team: Team?
        get() = this.teamId?.let { Sports.teamsById[it] }
    @JvmName("scoreText") fun getScore() = score

    override fun getText(): String? {
        if (Util.isSpanishOrPortuguese() && !_descriptionSpanish.isNullOrBlank()) return _descriptionSpanish
        return _description
    }

    override fun getTitle(): String? {
        if (Util.isSpanishOrPortuguese() && !_headerSpanish.isNullOrBlank()) return _headerSpanish
        return _header
    }
}
