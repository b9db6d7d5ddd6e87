package com.pelrorex.schedules.library.ui.fragments

/**
 * The span of time one page of the game list covers.
 */
enum class CalendarInterval {
    /**
     * Day is the only interval, so every page covers one day.
     */
    Day
}
