/*
 * Copies one native ad's assets into the row's text and image cells on each bindAd call, so a
 * recycled row shows only the newest ad.
 */
package com.pelrorex.schedules.library.ui.views.ad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.pelrorex.schedules.library.ViewIds

/**
 * Game list row for an AdMob native ad: icon, headline, body and call to action.
 */
class AdMobNativeAdView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun bindAd(ad: UnifiedNativeAd) {
        findViewById<TextView>(ViewIds.titleView).text = ad.headline
        findViewById<TextView>(ViewIds.bodyView).text = ad.body
        findViewById<TextView>(ViewIds.ctaView).text = ad.callToAction
        // An ad without an icon gives a null drawable, which clears the image instead of keeping
        // the previous ad's icon.
        findViewById<ImageView>(ViewIds.iconView).setImageDrawable(ad.icon?.drawable)
    }
}
