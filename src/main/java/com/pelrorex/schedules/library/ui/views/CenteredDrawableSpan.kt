/*
 * Draws an ImageSpan's drawable shifted vertically against the surrounding text's font metrics.
 * getSize copies the paint's font metrics into the line metrics, so the span does not change the
 * line height. Both draw and getSize get the drawable through a weakly held cache.
 */
package com.pelrorex.schedules.library.ui.views

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import com.pelrorex.schedules.library.utils.ScreenMetrics
import java.lang.ref.WeakReference

class CenteredDrawableSpan(drawable: Drawable) : ImageSpan(drawable) {
    private var cachedDrawable: WeakReference<Drawable>? = null

    /**
     * Returns the cached drawable while the weak reference still holds it; otherwise reads
     * ImageSpan's drawable and caches it again.
     */
    private val resolveDrawable: Drawable
        get() {
            cachedDrawable?.get()?.let { return it }
            val drawable = drawable
            cachedDrawable = WeakReference(drawable)
            return drawable
        }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int,
                      x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {

        val b = resolveDrawable
        // The save/restore pair keeps the translation from leaking into drawing of the following
        // text.
        canvas.save()

        // Centers the drawable vertically against the text's font metrics
        val transY = (bottom - b.bounds.bottom) +
                (b.intrinsicHeight - paint.fontMetricsInt.descent + paint.fontMetricsInt.ascent) / 2 -
                ScreenMetrics.instance.dpToPx(2)

        // Example: bottom=100, bounds.bottom=40, intrinsicHeight=40, descent=10, ascent=-30 gives
        // 60 + (40-10-30)/2 = 60, then 2dp less.
        canvas.translate(x, transY.toFloat())
        b.draw(canvas)
        canvas.restore()
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int,
                         fm: Paint.FontMetricsInt?): Int {

        val drawable = resolveDrawable
        val rect = drawable.bounds

        // fm is null when the caller only needs the width. When fm is given, it gets the paint's
        // metrics rather than the drawable's height.
        fm?.let {
            paint.fontMetricsInt.let {
                fm.ascent = it.ascent
                fm.descent = it.descent
                fm.top = it.top
                fm.bottom = it.bottom
            }
        }

        // The width is the drawable's bounds.right, so a drawable whose bounds were never set
        // measures as 0 wide.
        return rect.right
    }
}
