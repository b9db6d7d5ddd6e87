/*
 * Shows a tip bubble described by an InfoItem, placed with top gravity and dp offsets. It fades
 * in, bobs its triangle pointer without end, and fades out to GONE on the first tap. Child views
 * come from a findCachedView map built lazily from findViewById.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.InfoItem
import com.pelrorex.schedules.library.utils.ScreenMetrics

class InfoView : FrameLayout {
    private var viewCache: HashMap<Int, View>? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun showInfo(infoItem: InfoItem) {
        // Fresh params are set on every call, so these CoordinatorLayout params take effect only
        // under a CoordinatorLayout parent. TOP is always OR-ed into the gravity, and the side
        // offset sets both margins.
        val params = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = infoItem.gravity or Gravity.TOP
        params.leftMargin = ScreenMetrics.dpToPx(infoItem.sideOffset)
        params.rightMargin = ScreenMetrics.dpToPx(infoItem.sideOffset)
        layoutParams = params
        (findCachedView<View>(ViewIds.triangleView) as ImageView).layoutParams.let { lp ->
            (lp as FrameLayout.LayoutParams).gravity = infoItem.gravity
        }
        (findCachedView<View>(ViewIds.textView) as AppCompatTextView).setText(infoItem.textRes)

        translationY = ScreenMetrics.dpToPxFloat(infoItem.topOffset)
        // A bubble dismissed earlier was left GONE.
        visibility = View.VISIBLE
        // Clearing the end action keeps this fade-in from carrying a GONE action.
        animate().alpha(1.0f).setDuration(300).withEndAction(null).start()

        // The listener removes itself first, so that further taps during the 300 ms fade do not
        // start it again.
        setOnClickListener {
            setOnClickListener(null)
            this@InfoView.animate().alpha(0.0f).setDuration(300).withEndAction {
                this@InfoView.visibility = View.GONE
            }.start()
        }

        // The pointer moves down by up to half its own height and back, reversing every 300 ms;
        // each showInfo call starts a new animation in place of the old one.
        val animation: Animation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 300
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        (findCachedView<View>(ViewIds.triangleView) as AppCompatImageView).startAnimation(animation)
    }

    fun <T : View> findCachedView(id: Int): T? {
        val map = viewCache ?: HashMap<Int, View>()
        viewCache = map
        return (map[id] ?: findViewById<T>(id)?.also { map[id] = it }) as T?
    }
}
