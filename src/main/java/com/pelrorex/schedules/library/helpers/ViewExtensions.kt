/*
 * Extension helpers for views: layout placement, running work once a view has a size, choosing
 * colors and drawables by theme, throttled clicks, inflating into a parent, setting compound
 * drawables from URLs or drawables, tinting a tab background, and cross-fading text. Several
 * helpers chain together: runWhenSized falls back to onGlobalLayout, the themed getters resolve a
 * resource id through Util.selectByThemeId, and updateLeftDrawable and updateRightDrawable
 * delegate to updateDrawable with a fixed index. State lives only in captured listener variables
 * or the view tag.
 */
package com.pelrorex.schedules.library.helpers

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Replaces any existing layout params with FrameLayout ones centered by gravity, so the centering
 * has meaning only inside a FrameLayout parent.
 */
fun View.center(width: Int = FrameLayout.LayoutParams.MATCH_PARENT, height: Int = FrameLayout.LayoutParams.WRAP_CONTENT) {
    layoutParams = FrameLayout.LayoutParams(width, height).apply {
        gravity = Gravity.CENTER
    }
}

fun View.runWhenSized(onComplete: Runnable) {
    // Both dimensions must be positive, so a view measured 0 in either one waits for the next
    // global layout pass.
    if (this.width > 0 && this.height > 0) {
        onComplete.run()
    }
    else {
        this.onGlobalLayout(onComplete)
    }
}

fun View.themedColorRes(dark: Int, light: Int): Int {
    return Util.selectByThemeId(dark, light)
}

fun View.themedColor(dark: Int, light: Int): Int {
    return ContextCompat.getColor(this.context, this.themedColorRes(dark, light))
}

fun View.themedDrawableRes(dark: Int, light: Int): Int {
    return Util.selectByThemeId(dark, light)
}

fun View.themedDrawable(dark: Int, light: Int): Drawable? {
    return AppCompatResources.getDrawable(this.context, this.themedDrawableRes(dark, light))
}

fun View.onGlobalLayout(onComplete: Runnable) {
    this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener is removed before running, so the callback fires once even though
            // global layout fires on every layout pass.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            onComplete.run()
        }
    })
}

/**
 * A click is forwarded only when more than intervalMillis have passed since the last forwarded
 * one. With the default of 1000, clicks at 0, 400 and 1200 ms forward the first and third.
 */
fun View.setDoubleClickListener(listener: View.OnClickListener, intervalMillis: Long = 1000L) {
    // Captured per call, so each call starts a fresh window, and starting at 0 lets the first
    // click pass.
    var lastClickTime: Long = 0
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
            if (System.currentTimeMillis() > lastClickTime + intervalMillis) {
                listener.onClick(view)
                lastClickTime = System.currentTimeMillis()
            }
        }
    })
}

fun <T : View> LayoutInflater.inflateAndAdd(
    @LayoutRes layoutId: Int,
    root: ViewGroup
): T {
    // With attachToRoot set to false, root supplies the layout params and inflate returns the
    // inflated view itself, which is then added as root's last child. The cast to T is unchecked.
    val view = inflate(layoutId, root, false)
    root.addView(view)
    return view as T
}

/**
 * index follows compound drawable order: 0 left, 1 top, 2 right, 3 bottom. Failed loads leave the
 * existing drawables untouched. Picasso holds targets weakly, so the view keeps the target as its
 * tag; a later load replaces it.
 */
fun TextView.loadCompoundDrawable(url: String, width: Int, height: Int, index: Int = 0) {
    Picasso.get()
        .load(url)
        .resize(width, height)
        .into(object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                bitmap?.let {
                    // Holds the drawables in left, top, right, bottom order, and only the index
                    // slot is replaced while the other three are reapplied as they are.
                    val drawables = compoundDrawables
                    drawables[index] = BitmapDrawable(context.resources, bitmap).apply {
                        // setCompoundDrawables uses each drawable's bounds, so the bounds are set
                        // to the same width and height passed to resize.
                        bounds = Rect(0, 0, width, height)
                    }
                    @Suppress("SENSELESS_COMPARISON")
                    if (this@loadCompoundDrawable != null) {
                        this@loadCompoundDrawable.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
                    }
                }
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }
        }.also { tag = it })
}

fun TextView.updateDrawable(index: Int, drawable: Drawable?, force: Boolean) {
    // A null drawable clears the slot only when force is true, and otherwise the call does
    // nothing.
    if (force || drawable != null) {
        val drawables = compoundDrawables
        drawables[index] = drawable
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}

fun TextView.updateLeftDrawable(drawable: Drawable?, force: Boolean) {
    updateDrawable(0, drawable, force)
}

fun TextView.updateRightDrawable(drawable: Drawable?, force: Boolean) {
    updateDrawable(2, drawable, force)
}

fun View.setTabLayoutBackground() {
    (AppCompatResources.getDrawable(this.context, R.drawable.background) as? GradientDrawable)?.let {
        it.setColor(Settings.get.theme.color)
        it.alpha = ScreenMetrics.instance.percentToAlpha(if (Sports.instance.isDarkTheme()) 50 else 50)
        background = it
    }
}

fun TextView.animateTextChange(text: CharSequence, textColor: Int? = null) {
    // Compares the two as strings, so the same text with different spans counts as unchanged and
    // textColor is not applied either.
    if (this.text.toString() == text.toString()) return

    // Empty or blank current text is replaced at once, with no fade.
    if (this.text.isNullOrBlank()) {
        this.text = text

        if (textColor != null) setTextColor(textColor)
    }
    else {
        // Fades out over 150 ms, swaps the text and color while fully transparent, then fades back
        // in over 200 ms, for 350 ms in total.
        animate()
            .alpha(0f)
            .setDuration(150)
            .withEndAction {
                this.text = text

                textColor?.let {
                    setTextColor(it)
                }

                animate()
                    .alpha(1f)
                    .setDuration(200)
                    .withEndAction(null)
            }
            .start()
    }
}
