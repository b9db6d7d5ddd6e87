/*
 * Shows Amazon banner ads for one ad slot inside a BannerAdView. The companion object resolves the
 * app key and holds targeting options and a banner size that all instances share. show creates an
 * AdLayout, attaches a listener that adds the layout to the container on load or reports failure,
 * and then starts the load. The stored layout is used only by onDestroy.
 */
package com.pelrorex.schedules.library.ads.banner

import android.util.Log
import com.amazon.device.ads.Ad
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdLayout
import com.amazon.device.ads.AdListener
import com.amazon.device.ads.AdProperties
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.AdSize
import com.amazon.device.ads.AdTargetingOptions
import com.pelrorex.schedules.library.ads.BannerAdAdapter
import com.pelrorex.schedules.library.ads.BannerAdapterListener
import com.pelrorex.schedules.library.helpers.center
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class AmazonAdapter(
    private val adSlot : com.pelrorex.schedules.library.ads.Ad
) : BannerAdAdapter {

    companion object {
        fun getAppKey() : String {
            // Falls back to the string resource when Settings has no "az" entry or its appKey is
            // null.
            return Settings.get.adKey("az")?.appKey ?: Util.getString(R.string.key_amazon)
        }

        fun initializeAds() {
            AdRegistration.setAppKey(getAppKey())
        }

        /**
         * Shared by all instances; geolocation targeting is switched on for every request.
         */
        private val targetingOptions = AdTargetingOptions().enableGeoLocation(true)

        /**
         * Chosen once at companion initialisation: tablets get a fixed 728x90 banner, and other
         * devices get SIZE_AUTO.
         */
        private val bannerSize : AdSize = if(Util.isTablet()) AdSize.SIZE_728x90 else AdSize.SIZE_AUTO
    }

    private var adLayout : AdLayout? = null

    override fun getAd() : com.pelrorex.schedules.library.ads.Ad  {
        return adSlot
    }

    override fun onDestroy() {
        try {
            // Any Throwable thrown while destroying is logged, not rethrown.
            Log.d("AmazonAdapter", "onDestroy " + adLayout.toString())
            adLayout?.destroy()
        } catch (e: Throwable) {
            Log.e("AmazonAdapter", "onDestroy", e)
        }
    }

    override fun show(container: BannerAdView, listener : BannerAdapterListener, force : Boolean) {

        // Testing is switched on through AdRegistration, which is global rather than tied to this
        // layout.
        if (Util.isDebug()) {
            AdRegistration.enableTesting(true)
        }

        val adLayout = AdLayout(container.context, bannerSize)

        adLayout.listener = object : AdListener {
            override fun onAdLoaded(ad: Ad, adProperties: AdProperties) {
                Log.d("AmazonAdapter", "onAdsLoaded")
                // Unlike the AdMob banner, no explicit height is passed to addBanner.
                container.addBanner(adLayout)
                listener.onAdapterLoaded(this@AmazonAdapter)
            }

            override fun onAdFailedToLoad(ad: Ad, error: AdError?) {
                Log.w("AmazonAdapter", "onAdFailedToLoad ${error?.message}")
                listener.onAdapterFailed(this@AmazonAdapter)
            }

            override fun onAdCollapsed(ad: Ad) {
            }

            override fun onAdDismissed(ad: Ad) {
            }

            override fun onAdExpanded(ad: Ad) {
            }
        }

        adLayout.enableAutoShow()
        adLayout.center()

        // Kept so that onDestroy can release the layout even if the load never completes.
        this.adLayout = adLayout

        adLayout.loadAd(targetingOptions)
    }

    override fun onResume() {

    }

    override fun onPause() {

    }
}
