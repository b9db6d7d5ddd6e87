/*
 * Fills the row's text cells from a native banner ad, then registers the whole row with the ad so
 * that the ad handles taps on it.
 */
package com.pelrorex.schedules.library.ui.views.ad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.facebook.ads.NativeBannerAd
import com.pelrorex.schedules.library.ViewIds

/**
 * Game list row for a Facebook native banner ad; the ad handles clicks on the row once registered.
 */
class FacebookNativeAdView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun apply(ad: NativeBannerAd) {
        findViewById<TextView>(ViewIds.titleView).text = ad.advertiserName
        findViewById<TextView>(ViewIds.bodyView).text = ad.adBodyText
        findViewById<TextView>(ViewIds.ctaView).text = ad.adCallToAction
        // Registration comes last, after the texts are set. The icon view is handed to the ad here
        // rather than given an image by this class.
        ad.registerViewForInteraction(this, findViewById<ImageView>(ViewIds.iconView))
    }
}
