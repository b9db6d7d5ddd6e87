/*
 * Describes one banner ad: a banner network plus an impression count, which defaults to
 * Int.MAX_VALUE, and it builds the adapter that serves it. Equality and hashing come from Ad, so
 * two BannerAds on the same network are equal whatever their impressions.
 */
package com.pelrorex.schedules.library.ads

import com.pelrorex.schedules.library.ads.banner.AdMobAdapter
import com.pelrorex.schedules.library.ads.banner.AmazonAdapter
import com.pelrorex.schedules.library.ads.banner.BackFillAdapter
import com.pelrorex.schedules.library.ads.banner.FacebookAdapter
import com.pelrorex.schedules.library.ads.banner.MoPubAdapter
import com.pelrorex.schedules.library.ads.banner.MobFoxAdapter
import com.pelrorex.schedules.library.ads.banner.PubMaticAdapter

class BannerAd(
        ad: Banner,
        override var impressions: Int = Int.MAX_VALUE
) : Ad() {

    override val network: Banner = ad

    override fun createAdapter(): BannerAdAdapter {
        // The when is used as a value and so must cover every Banner value; a new Banner value
        // will not compile until it gets an adapter here.
        return when (network) {
            Banner.Amazon -> AmazonAdapter(this)
            Banner.AdMob -> AdMobAdapter(this)
            Banner.MoPub -> MoPubAdapter(this)
            Banner.MobFox -> MobFoxAdapter(this)
            Banner.Facebook -> FacebookAdapter(this)
            Banner.PubMatic -> PubMaticAdapter(this)
            Banner.BackFill -> BackFillAdapter(this)
        }
    }

    override fun toString(): String {
        return network.toString() + " Banner, imp=" + impressions
    }
}
