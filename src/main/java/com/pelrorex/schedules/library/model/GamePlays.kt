/*
 * Holds one game's play-by-play payload: general, scoring and penalty plays, football drives and
 * scoring plays, and baseball innings, scoring innings and a status, each mapped to a short JSON
 * key.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.model.baseball.BaseballPlaysStatus
import com.pelrorex.schedules.library.model.baseball.Inning
import com.pelrorex.schedules.library.model.football.Drive
import com.pelrorex.schedules.library.model.football.FootballPlay
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field is nullable and defaults to null, so one instance can carry only one sport's lists
 * and leave the rest empty.
 */
@JsonClass(generateAdapter = true)
data class GamePlays(
    @Json(name = "p") val plays: List<Play>? = null,
    @Json(name = "s") val scores: List<Play>? = null,
    @Json(name = "pe") val penaltyPlays: List<Play>? = null,
    @Json(name = "fp") val drives: List<Drive>? = null,
    @Json(name = "fs") val footballScores: List<FootballPlay>? = null,
    @Json(name = "bp") val innings: List<Inning>? = null,
    @Json(name = "bs") val baseballScores: List<Inning>? = null,
    @Json(name = "bst") val baseballPlaysStatus: BaseballPlaysStatus? = null
)
