/*
 * The three game phases, which Moshi reads and writes as "pre", "reg" and "pst".
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json

enum class GameType {
    @Json(name = "pre")
    preseason,

    @Json(name = "reg")
    regular,

    @Json(name = "pst")
    postseason
}
