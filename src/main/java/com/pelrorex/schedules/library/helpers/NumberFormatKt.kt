/*
 * Text helpers for game periods and ordinals, plus a lenient float parser. Period labels depend on
 * Sports.instance.periodsPerGame and periodName, so any period above the regulation count is shown
 * as overtime.
 */
package com.pelrorex.schedules.library.helpers

import com.pelrorex.schedules.library.Sports
import java.text.DecimalFormat

fun formatOvertime(period: Int): String {
    val regPeriods = Sports.instance.periodsPerGame
    // With 4 regulation periods, 3 gives "3rd" plus the period name, 5 gives "Overtime" and 6
    // gives "2 Overtime".
    return if (period > regPeriods) {
        if (period == regPeriods + 1)
            return "Overtime"
        else
            "${period - regPeriods} Overtime"
    } else
        "${formatOrdinal(period)} ${Sports.instance.periodName}"
}

fun formatOvertimeShort(period: Int): String {
    val regPeriods = Sports.instance.periodsPerGame
    return if (period > regPeriods) {
        if (period == regPeriods + 1)
            // With 4 regulation periods, 5 gives "OT" and 6 gives "OT2".
            return "OT"
        return "OT${period - regPeriods}"
    } else
        formatOrdinal(period)
}

fun formatOrdinal(num: Int) = "$num${getOrdinalSuffix(num)}"

fun getOrdinalSuffix(num: Int): String {
    val number = num.toString()
    return when {
        // Teen endings are checked before the last digit, so 11, 12, 13 and 111 take "th" while
        // 21, 22 and 23 take "st", "nd" and "rd".
        number.endsWith("11") -> "th"
        number.endsWith("12") -> "th"
        number.endsWith("13") -> "th"
        number.endsWith("1")  -> "st"
        number.endsWith("2")  -> "nd"
        number.endsWith("3")  -> "rd"
        else -> "th"
    }
}

private val decimalFormats = listOf(
    DecimalFormat("0.#"),
    DecimalFormat(".000"),
    DecimalFormat("0.00"),
    DecimalFormat("0.0")
)

/**
 * Strips percent signs and thousands commas and turns a colon into a decimal point, so "1,234.5%"
 * gives 1234.5 and "12:30" gives 12.3; any other text that fails to parse gives null.
 */
fun String.parseFloatScrubbed() = this.replace("%", "").replace(",", "").replace(":", ".").toFloatOrNull()
