/*
 * Reads display density and pixel size once, when the object is first accessed. It converts dp to
 * pixels by multiplying by that density.
 */
package com.pelrorex.schedules.library.utils

import com.pelrorex.schedules.library.SportsApp
import kotlin.math.roundToInt

object ScreenMetrics {

    val instance get() = this
    val screenWidth: Int
    private val screenHeight: Int
    val density: Float

    fun dpToPx(value: Int): Int      {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return (value * density).roundToInt()
    }
    fun dpToPx(value: Float): Int      {
        return (value * density).roundToInt()
    }
    fun dpToPxFloat(value: Float): Float = value * density
    fun dpToPxFloat(value: Int): Float = value * density

    fun percentToAlpha(percent: Int): Int {
        // Maps 0–100 onto 0–255: 50 gives 127.5, which rounds to 128.
        return (percent * 255f / 100f).roundToInt()
    }

    init {
        val res = SportsApp.application.resources
        val displayMetrics = res.displayMetrics
        density = displayMetrics.density
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
    }
}
