/*
 * Ties one Native network to an impression count and builds the adapter that loads it, handing
 * that adapter this ad.
 */
package com.pelrorex.schedules.library.ads

import com.pelrorex.schedules.library.ads.banner.AdMobAdapter
import com.pelrorex.schedules.library.ads.banner.FacebookAdapter
import com.pelrorex.schedules.library.ads.banner.MoPubAdapter
import com.pelrorex.schedules.library.ads.banner.MobFoxAdapter

class NativeAd(
        ad: Native,
        override var impressions: Int = Int.MAX_VALUE
) : Ad() {

    override val network: Native = ad

    /**
     * The list picks the view type of an ad row from this.
     */
    val type: Native
        get() = network

    override fun createAdapter(): NativeAdAdapter {
        // The when is used as the return value, so it must cover every Native constant; adding a
        // network there fails to compile until a branch is added here.
        return when (network) {
            Native.AdMob -> AdMobAdapter(this)
            Native.Facebook -> FacebookAdapter(this)
            Native.MoPub -> MoPubAdapter(this)
            Native.MobFox -> MobFoxAdapter(this)
        }
    }

    /**
     * e.g. "AdMob Native, imp=3".
     */
    override fun toString(): String {
        return network.toString() + " Native, imp=" + impressions
    }
}
