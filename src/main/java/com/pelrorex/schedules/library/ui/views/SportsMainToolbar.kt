/*
 * Extends the shared toolbar with a navigation strip inflated from a stub, an optional chevron
 * beside the title, and filter buttons that call into MainActivity. onFinishInflate inflates the
 * strip and sets its width once the toolbar has a size, and every layout pass then shifts the
 * strip to the horizontal center of the screen. setNavTitle and setFilterTitle fill the strip, and
 * reset and clear hide it, so all of them need onFinishInflate to have run first.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.helpers.runWhenSized
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class SportsMainToolbar : SportsToolbar {

    companion object {
        /**
         * Side margins in dp around the navigation strip; the larger one is used when the screen
         * density is below 2.
         */
        private const val SIDE_PADDING_LARGE = 60
        private const val SIDE_PADDING_SMALL = 44
    }

    constructor(context: Context) : super(context) {
        mainActivity = getActivity() as? MainActivity
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mainActivity = getActivity() as? MainActivity
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        mainActivity = getActivity() as? MainActivity
    }

    /**
     * Null when the hosting activity is not a MainActivity; the filter buttons then do nothing
     * when tapped.
     */
    private val mainActivity: MainActivity?
    private lateinit var navLayout: FrameLayout
    private val location = IntArray(2)

    private var rightTextView:TextView? = null
    private fun setRightDrawable(drawable: Drawable?) {
        // The title view is searched for only while none is cached. If no child matches yet, the
        // next call searches again, and the 6 dp drawable padding is applied once, when the view
        // is found.
        if (rightTextView == null) {
            // The title text view is the first child whose text matches the toolbar title
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is TextView && child.text == title) {
                    rightTextView = child
                    rightTextView?.compoundDrawablePadding = ScreenMetrics.dpToPx(6)
                    break
                }
            }
        }
        rightTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }
    override fun reset() {
        super.reset()
        setRightDrawable(null)
        navLayout.visibility = View.GONE

        setOnClickListener(null)
    }

    /**
     * Like reset, but the title, its drawable and its click handler stay.
     */
    fun clear() {
        super.reset()
        navLayout.visibility = View.GONE
    }

    fun showTitle() {
        getActivity()?.supportActionBar?.setDisplayShowTitleEnabled(true)
    }

    fun setCustomTitle(title: CharSequence) {
        this.title = title
    }

    fun enableTitleClick() {
        // Only puts the down chevron beside the title; no click listener is attached here.
        setRightDrawable(AppCompatResources.getDrawable(SportsApp.getActivity(), R.drawable.title_chevron_down));
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        navLayout = findViewById<ViewStub>(ViewIds.toolbarNavLayoutStub).inflate() as FrameLayout

        runWhenSized(Runnable {
            val sidePadding = if (ScreenMetrics.density < 2) SIDE_PADDING_LARGE else SIDE_PADDING_SMALL
            // The width is the screen width minus the side margin on both sides; for example, 720
            // px minus twice 90 px gives 540 px.
            val w = (ScreenMetrics.screenWidth - 2 * ScreenMetrics.dpToPxFloat(sidePadding)).toInt()
            navLayout.layoutParams.width = w
            requestLayout()
        })
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Keep the navigation layout centred on the screen
        navLayout.getLocationOnScreen(location)
        // Adds the gap between the strip's current left edge and where a centered strip would
        // start. With a 1080 px screen, an 800 px strip at x 200 moves by 540 minus 400 minus 200,
        // which is -60, and ends at x 140. Once the strip is centered, the added amount is zero.
        navLayout.translationX += (-location[0] + ScreenMetrics.screenWidth / 2 - navLayout.width / 2)
    }

    fun setNavTitle(navTitle: CharSequence, first: Boolean) {
        findViewById<AppCompatImageView>(ViewIds.toolbarNavPrevious).visibility = if (first) View.GONE else View.VISIBLE
        findViewById<AppCompatImageView>(ViewIds.toolbarNavNext).visibility = if (first) View.GONE else View.VISIBLE
        findViewById<AppCompatTextView>(ViewIds.toolbarNavText).text =  navTitle
        findViewById<AppCompatImageView>(ViewIds.toolbarFilterIcon).setOnClickListener(
            object:OnClickListener {
                override fun onClick(v: View?) {
                    mainActivity?.openGameFilter()
                }
            }
        )
        findViewById<AppCompatImageView>(ViewIds.toolbarFilterIcon).visibility = View.VISIBLE
        navLayout.visibility = View.VISIBLE
    }

    /**
     * Unlike setNavTitle, this leaves the arrows and the strip's visibility as they are, so the
     * text only shows if the strip is already visible. The filter icon opens the draft filter
     * instead of the game filter.
     */
    fun setFilterTitle(draftTitle: CharSequence) {
        findViewById<AppCompatTextView>(ViewIds.toolbarNavText).text =  draftTitle
        findViewById<AppCompatImageView>(ViewIds.toolbarFilterIcon).setOnClickListener(
            object:OnClickListener {
                override fun onClick(v: View?) {
                    mainActivity?.openDraftFilter()
                }
            }
        )
        findViewById<AppCompatImageView>(ViewIds.toolbarFilterIcon).visibility = View.VISIBLE
    }
}
