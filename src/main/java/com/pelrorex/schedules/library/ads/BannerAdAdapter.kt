/*
 * Adds showing a banner in a BannerAdView, with load results sent to a listener.
 */
package com.pelrorex.schedules.library.ads

import com.pelrorex.schedules.library.ui.global.BannerAdView

interface BannerAdAdapter : AdAdapter {

    fun show(bannerView: BannerAdView, bannerAdapterListener: BannerAdapterListener, autoShow: Boolean)

}
