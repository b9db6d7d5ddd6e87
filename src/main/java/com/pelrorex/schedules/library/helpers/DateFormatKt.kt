package com.pelrorex.schedules.library.helpers

import android.text.format.DateUtils
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * Turns Android stand-alone pattern letters into Joda equivalents: "cccc" becomes "EEEE" and "LLL"
 * becomes "MMM".
 */
fun String.formatFormatToJoda() = this.replace("c", "E").replace("L", "M")

fun String.formatFormatToJodaNoComma() = this.formatFormatToJoda().replace(",", "")

/**
 * The locale-ordered pattern is computed once at load, so a later locale change is not picked up.
 * Commas are stripped from it.
 */
private val monthDayDOWLongFormat = if (Util.supportsBestDateTimePattern()) {
    android.text.format.DateFormat.getBestDateTimePattern(Util.getLocale(), "EEEE MMMM d").formatFormatToJodaNoComma()
} else "EEEE MMMM d"

/**
 * Without best-pattern support this stays null, and toString(null) gives Joda's default format.
 */
private val monthDayDOWMediumPattern = if (Util.supportsBestDateTimePattern()) {
    android.text.format.DateFormat.getBestDateTimePattern(Util.getLocale(), "EEEE MMM d").formatFormatToJodaNoComma()
} else null

private val monthDayDOWShortFormat = if (Util.supportsBestDateTimePattern()) {
    android.text.format.DateFormat.getBestDateTimePattern(Util.getLocale(), "EEE MMM d").formatFormatToJodaNoComma()
} else "EEE MMM d"

fun LocalDate.isToday() = LocalDate.now().d(this)

fun LocalDate.isTomorrow() = LocalDate.now().e(1).d(this)

fun LocalDate.isYesterday() = LocalDate.now().a(1).d(this)

fun DateTime.isToday() = toLocalDate().isToday()

/**
 * Inclusive comparison: true when the dates are equal or when this date falls on the other side.
 */
fun LocalDate.isAfterOrEqual(other: LocalDate) = this.b(other) || this.d(other)

fun LocalDate.isBeforeOrEqual(other: LocalDate) = this.c(other) || this.d(other)

/**
 * Gives a localized relative word for yesterday, today or tomorrow, and null for any other date,
 * so callers can fall back to a formatted date.
 */
fun LocalDate.todayTomorrowYesterday() = when {
    this.isToday() -> SportsApp.sportsActivity.getString(R.string.today)
    this.isTomorrow() -> SportsApp.sportsActivity.getString(R.string.tomorrow)
    this.isYesterday() -> SportsApp.sportsActivity.getString(R.string.yesterday)
    else -> null
}

fun LocalDate.todayTomorrowYesterdayLong() = this.todayTomorrowYesterday() ?: this.formatMonthDayDOWLong()

fun LocalDate.formatMonthDayDOWLong(): String = toString(monthDayDOWLongFormat)

fun DateTime.formatMonthDayDOWLong(): String = this.toString(monthDayDOWLongFormat)

fun DateTime.formatMonthDayDOWShort(): String = toString(monthDayDOWShortFormat)

fun DateTime.formatTime(): String = DateUtils.formatDateTime(SportsApp.sportsActivity, this.millis, DateUtils.FORMAT_SHOW_TIME)

/**
 * Time comes first, then the short date, for example "7:30 PM\nSun Sep 8".
 */
fun DateTime.formatMonthDayDOWTimeShort(separator: String = "\n") = "${formatTime()}$separator${toString(monthDayDOWShortFormat)}"

fun DateTime.formatMonthDayDOWTimeShort(): String = formatMonthDayDOWTimeShort(separator = "\n")

fun DateTime.todayTomorrowYesterday() = toLocalDate().todayTomorrowYesterday()

fun DateTime.todayTomorrowYesterdayLong() = this.todayTomorrowYesterday() ?: this.formatMonthDayDOWLong()

fun DateTime.todayTomorrowYesterdayShort() = this.todayTomorrowYesterday() ?: this.formatMonthDayDOWShort()

fun DateTime.todayTomorrowYesterdayTimeLong() = "${todayTomorrowYesterdayLong()}\n${formatTime()}"
