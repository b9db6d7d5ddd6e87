package com.pelrorex.schedules.library.ui.global

import android.content.Context
import android.util.AttributeSet
import com.pelrorex.schedules.library.ads.NativeAdManager

/**
 * Banner slot driven by a NativeAdManager: the manager picks each next network (banner or native)
 * and sets bannerAdapter, so the view runs no waterfall of its own.
 */
class BannerNativeAdView : BannerAdView {
    private var mgr: NativeAdManager? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setMgr(mgr: NativeAdManager) {
        this.mgr = mgr
    }

    /**
     * The manager loads the ad instead of this view requesting one. If no manager has been set
     * yet, nothing is requested.
     */
    override fun requestBanner() {
        mgr?.loadAd()
    }
}
