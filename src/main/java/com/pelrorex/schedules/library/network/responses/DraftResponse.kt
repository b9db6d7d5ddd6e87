/*
 * Holds draft picks and round dates read from keys "p" and "r", and works out round positions
 * relative to today.
 */
package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.DraftPick
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.DateTime
import org.joda.time.LocalDate

@JsonClass(generateAdapter = true)
class DraftResponse(
    @Json(name = "p")
    val picks: List<DraftPick> = emptyList(),
    @Json(name = "r")
    val rounds: List<DateTime> = emptyList()
) {
    /**
     * 1-based number of the first round dated today or later. Given past, future, the answer is 2.
     * If every round is past, it is the size plus 1.
     */
    val firstRoundAvailable: Int
        get() {
            rounds.forEachIndexed { index, currentDate ->
                if (!currentDate.toLocalDate().isBefore(LocalDate.now())) {
                    return index + 1
                }
            }
            return rounds.count() + 1
        }
    val lastRoundAvailable: Int
        get() {
            return rounds.count { it.isBeforeNow }
        }
}
