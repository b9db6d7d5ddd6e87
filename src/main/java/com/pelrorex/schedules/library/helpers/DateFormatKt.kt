/*
 * Extension functions that turn Joda LocalDate and DateTime values into display strings and simple
 * day checks. Date patterns are built once at load time from the device locale when
 * Util.supportsBestDateTimePattern() allows, otherwise fixed patterns are used. The relative
 * helpers try today, tomorrow or yesterday first, from string resources, and fall back to a
 * formatted date. Day checks compare against LocalDate.now(), so results follow the device clock
 * and default time zone.
 */
package com.pelrorex.schedules.library.helpers

import android.text.format.DateUtils
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * Android's best pattern can use the standalone letters c and L, which Joda patterns lack, so they
 * become E and M; for example "cccc LLLL d" becomes "EEEE MMMM d".
 */
fun String.formatFormatToJoda() = this.replace("c", "E").replace("L", "M")

/**
 * Commas are dropped as well, so "EEEE, MMMM d" becomes "EEEE MMMM d".
 */
fun String.formatFormatToJodaNoComma() = this.formatFormatToJoda().replace(",", "")

private val monthDayDOWLongFormat = if (Util.supportsBestDateTimePattern()) {
    android.text.format.DateFormat.getBestDateTimePattern(Util.getLocale(), "EEEE MMMM d").formatFormatToJodaNoComma()
} else "EEEE MMMM d"

private val monthDayDOWMediumPattern = if (Util.supportsBestDateTimePattern()) {
    android.text.format.DateFormat.getBestDateTimePattern(Util.getLocale(), "EEEE MMM d").formatFormatToJodaNoComma()
} else null

private val monthDayDOWShortFormat = if (Util.supportsBestDateTimePattern()) {
    android.text.format.DateFormat.getBestDateTimePattern(Util.getLocale(), "EEE MMM d").formatFormatToJodaNoComma()
} else "EEE MMM d"

fun LocalDate.isToday() = LocalDate.now().isEqual(this)

fun LocalDate.isTomorrow() = LocalDate.now().plusDays(1).isEqual(this)

fun LocalDate.isYesterday() = LocalDate.now().minusDays(1).isEqual(this)

fun DateTime.isToday() = toLocalDate().isToday()

/**
 * Both comparisons are inclusive, so they are true when the two dates are the same day.
 */
fun LocalDate.isAfterOrEqual(other: LocalDate) = this.isAfter(other) || this.isEqual(other)

fun LocalDate.isBeforeOrEqual(other: LocalDate) = this.isBefore(other) || this.isEqual(other)

/**
 * Returns null for any other day, which the relative helpers use with ?: to fall back to a
 * formatted date.
 */
fun LocalDate.todayTomorrowYesterday() = when {
    this.isToday() -> SportsApp.application.getString(R.string.today)
    this.isTomorrow() -> SportsApp.application.getString(R.string.tomorrow)
    this.isYesterday() -> SportsApp.application.getString(R.string.yesterday)
    else -> null
}

fun LocalDate.relativeDayLong() = this.todayTomorrowYesterday() ?: this.formatMonthDayDOWLong()

fun LocalDate.formatMonthDayDOWLong(): String = toString(monthDayDOWLongFormat)

fun DateTime.formatMonthDayDOWLong(): String = this.toString(monthDayDOWLongFormat)

fun DateTime.formatMonthDayDOWShort(): String = toString(monthDayDOWShortFormat)

/**
 * DateUtils follows the system 12/24-hour setting, unlike the fixed date patterns.
 */
fun DateTime.formatTime(): String = DateUtils.formatDateTime(SportsApp.application, this.millis, DateUtils.FORMAT_SHOW_TIME)

/**
 * Time first, then the short date; in English, "7:30 PM\nSun Sep 8" with the default separator.
 */
fun DateTime.formatMonthDayDOWTimeShort(separator: String = "\n") = "${formatTime()}$separator${toString(monthDayDOWShortFormat)}"

/**
 * A call with no arguments resolves to this overload rather than the default-parameter one; both
 * give the same result.
 */
fun DateTime.formatMonthDayDOWTimeShort(): String = formatMonthDayDOWTimeShort(separator = "\n")

fun DateTime.todayTomorrowYesterday() = toLocalDate().todayTomorrowYesterday()

fun DateTime.relativeDayLong() = this.todayTomorrowYesterday() ?: this.formatMonthDayDOWLong()

fun DateTime.relativeDayShort() = this.todayTomorrowYesterday() ?: this.formatMonthDayDOWShort()

/**
 * The day label sits on the first line and the time on the second.
 */
fun DateTime.relativeDayTimeLong() = "${relativeDayLong()}\n${formatTime()}"

/**
 * Started means strictly before now, so a start instant equal to now is not started.
 */
fun DateTime.isStarted() = isBeforeNow

fun DateTime.isNotStarted() = !isStarted()

/**
 * False for 22:00, the hour that stands for a time not yet set (see Game.isTimeTBD).
 */
val DateTime.isSet: Boolean
    get() = hourOfDay != 22
