/*
 * A named week bounded by start and end dates, all three required.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonClass
import org.joda.time.LocalDate

@JsonClass(generateAdapter = true)
class Week (
  val name: String,
  val start: LocalDate,
  val end: LocalDate
)
