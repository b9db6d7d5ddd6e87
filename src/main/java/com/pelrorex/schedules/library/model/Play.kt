/*
 * Models one play from a game feed, decoded from short JSON keys, and implements PlayItem with
 * derived display texts and flags.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.helpers.formatOvertime
import com.pelrorex.schedules.library.ui.fragments.gamestats.PlayItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Play(
    @Json(name = "tm")
    val teamId: Int? = null,
    @Json(name = "t")
    val time: String? = null,
    @Json(name = "d")
    val description: String? = null,
    @Json(name = "e")
    val event: String? = null,
    @Json(name = "f")
    val flag: String? = null,
    @Json(name = "p")
    val period: Int? = 0,
    @Json(name = "s")
    val score: String? = null
) : PlayItem {

    /**
     * Looked up on every read, unlike Pitcher.team, which is fixed at construction.
     */
    val team: Team?
        get() = teamId?.let { Sports.instance.teamsById.get(it) }

    /**
     * Always false, so timeDisplay never shows "SO".
     */
    val isShootout: Boolean
        get() = false

    /**
     * A missing or blank time shows as "0:00".
     */
    val timeDisplay: String
        get() = if (isShootout) "SO" else if (time?.isNotBlank() == true) time else "0:00"

    /**
     * Period defaults to 0, so this is empty only when the JSON sends an explicit null.
     */
    val periodDisplay: String
        get() = period?.let { formatOvertime(it) } ?: ""

    /**
     * Event "Goal" with description "Smith scores" gives "Goal: Smith scores"; a blank event drops
     * the prefix.
     */
    val fullDescription: String
        get() =
            (if (event?.isNotBlank() == true) "$event: " else "") +
                    if (description?.isNotBlank() == true) description else ""

    /**
     * Flags are compared exactly: "s" marks a score, "p" a penalty, and any other value or null is
     * neither.
     */
    val isScore: Boolean
        get() = flag == "s"

    val isPenalty: Boolean
        get() = flag == "p"

}
