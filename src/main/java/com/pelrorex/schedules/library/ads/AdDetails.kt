package com.pelrorex.schedules.library.ads

/**
 * Names of an ad for analytics: its network and whether it is a banner or a native ad.
 */
object AdDetails {
    fun network(ad: Ad): String = ad.network.toString()

    /**
     * A new Ad subclass needs a branch here, or this stops compiling.
     */
    fun type(ad: Ad): String = when (ad) {
        is BannerAd -> "Banner"
        is NativeAd -> "Native"
    }
}
