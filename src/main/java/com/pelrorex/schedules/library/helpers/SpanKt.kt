/*
 * Chainable Spannable extensions that apply typeface, style, relative size, colour and inline
 * image spans to a range of characters. Each one checks startIndex >= 0 and endIndex <= length and
 * does nothing when the range falls outside. Each then returns the same Spannable, so calls can be
 * chained. The ToEnd variants pass the current length as the end. Colours and drawables are
 * resolved through SportsApp.application rather than a caller's context.
 */
package com.pelrorex.schedules.library.helpers

import android.graphics.Color
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.ui.views.CenteredDrawableSpan

fun Spannable.setFontToEnd(font: String, startIndex: Int = 0): Spannable = this.setFont(font, startIndex, length)

fun Spannable.setFont(font: String, startIndex: Int, endIndex: Int): Spannable {
    // Callers must keep startIndex <= endIndex, since setSpan throws when the start exceeds the
    // end.
    if (startIndex >= 0 && endIndex <= length)
        // INCLUSIVE_EXCLUSIVE lets text inserted at the start take the font but not text appended
        // at the end.
        this.setSpan(TypefaceSpan(font), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}

fun Spannable.setStyle(style: Int, startIndex: Int, endIndex: Int): Spannable {
    if (startIndex >= 0 && endIndex <= length)
        this.setSpan(StyleSpan(style), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}

fun Spannable.setStyleToEnd(style: Int, startIndex: Int): Spannable = this.setStyle(style, startIndex, this.length)

fun Spannable.setImage(@DrawableRes resId: Int, startIndex: Int = 0): Spannable {
    // The image covers the single character at startIndex, so the text needs a placeholder
    // character there.
    val endIndex = startIndex + 1 // image is 1 character long
    if (startIndex >= 0 && endIndex <= length) {

        // If the drawable comes back null, no span is added and the text is unchanged.
        AppCompatResources.getDrawable(SportsApp.application, resId)?.let {
            // A drawable starts with empty bounds, so its intrinsic size is set before
            // CenteredDrawableSpan receives it.
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)

            val span = CenteredDrawableSpan(it)

            this.setSpan(span, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }
    return this
}

fun Spannable.setSize(size: Float, startIndex: Int, endIndex: Int): Spannable {
    if (startIndex >= 0 && endIndex <= length)
        this.setSpan(RelativeSizeSpan(size), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}

fun Spannable.setSizeToEnd(size: Float, startIndex: Int): Spannable = this.setSize(size, startIndex, this.length)

fun Spannable.setColor(@ColorRes color: Int, startIndex: Int, endIndex: Int): Spannable {
    if (startIndex >= 0 && endIndex <= length) {
        // The resource id becomes a colour int at this point, using the application context's
        // resources.
        this.setSpan(ForegroundColorSpan(ContextCompat.getColor(SportsApp.application, color)), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    return this
}

fun Spannable.setColorToEnd(@ColorRes color: Int, startIndex: Int): Spannable = this.setColor(color, startIndex, this.length)

/**
 * Color.parseColor accepts #RRGGBB, #AARRGGBB and a few colour names; any other string throws
 * IllegalArgumentException.
 */
fun String.parseColor(): Int {
    return Color.parseColor(this)
}

