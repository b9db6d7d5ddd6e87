/*
 * Renders MoPub static native ads with the app's own layout. createAdView inflates view_ad_native
 * without attaching it to the parent, and renderAdView binds the ad and makes the view visible.
 */
package com.pelrorex.schedules.library.ads

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.MoPubAdRenderer
import com.mopub.nativeads.StaticNativeAd
import com.pelrorex.schedules.library.ui.views.ad.NativeAdView
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class NativeAdRenderer : MoPubAdRenderer<StaticNativeAd> {

    override fun renderAdView(view: View, nativeAd: StaticNativeAd) {
        // Views that are not a NativeAdView are left unchanged.
        val nativeAdView: NativeAdView? = view as? NativeAdView
        if (nativeAdView != null) {
            nativeAdView.bindMopubAd(nativeAd)
            nativeAdView.visibility = View.VISIBLE
        }
    }

    override fun createAdView(context: Context, parent: ViewGroup?): View {
        return LayoutInflater.from(context)
                .inflate(R.layout.view_ad_native, parent, false)
    }

    /**
     * Accepts every native ad type that MoPub offers.
     */
    override fun supports(baseNativeAd: BaseNativeAd): Boolean {
        return true
    }
}
