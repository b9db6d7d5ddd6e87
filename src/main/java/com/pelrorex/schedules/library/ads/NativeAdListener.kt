package com.pelrorex.schedules.library.ads

/**
 * Tells the owner of a native slot how a load ended.
 */
interface NativeAdListener {
    fun onNativeAdsLoaded(adapter: NativeAdAdapter)
    /**
     * The adapter is passed so the owner can tell which load ended.
     */
    fun onNativeAdsFailed(adapter: NativeAdAdapter)
}
