package com.pelrorex.schedules.library.ads

/**
 * Tells the owner of a native slot how a load ended. The adapters report through the
 * onNativeAds* names, which lead to the same two callbacks.
 */
interface NativeAdListener {
    fun onAdLoaded(adapter: NativeAdAdapter)
    fun onAdFailed(adapter: NativeAdAdapter)

    fun onNativeAdsLoaded(adapter: NativeAdAdapter) = onAdLoaded(adapter)
    fun onNativeAdsFailed(adapter: NativeAdAdapter) = onAdFailed(adapter)
    fun onNativeAdFailed(adapter: NativeAdAdapter) = onAdFailed(adapter)
}
