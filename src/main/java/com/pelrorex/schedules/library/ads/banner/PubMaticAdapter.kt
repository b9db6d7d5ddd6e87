/*
 * Shows a PubMatic banner inside a BannerAdView and reports the outcome to a
 * BannerAdapterListener. The app key, profile id and ad unit id come from the "pm" entry in
 * Settings, fall back to string resources, and are read once into the companion object.
 * initializeAds prepares the SDK; show then builds a POBBannerView, attaches its callbacks and
 * keeps it in bannerView so onDestroy can reach it later.
 */
package com.pelrorex.schedules.library.ads.banner

import android.util.Log
import com.pubmatic.sdk.common.OpenBidSDK
import com.pubmatic.sdk.openbid.banner.POBBannerView
import com.pelrorex.schedules.library.ads.Ad
import com.pelrorex.schedules.library.ads.BannerAdAdapter
import com.pelrorex.schedules.library.ads.BannerAdapterListener
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import java.net.MalformedURLException
import java.net.URL

class PubMaticAdapter(private val ad: Ad): BannerAdAdapter {

    private var bannerView: POBBannerView? = null

    companion object {

        private val appKey = Settings.get.adKey("pm")?.appKey ?: Util.getString(R.string.key_pubmatic_id)
        /**
         * The profile id must be an Int: a non-numeric Settings value falls through to the
         * resource, and a non-numeric resource gives 0.
         */
        private val profileId = Settings.get.adKey("pm")?.bannerAltKey?.toIntOrNull() ?: Util.getString(
            R.string.key_pubmatic_profile_id
        ).toIntOrNull() ?: 0

        private val adUnitId = Settings.get.adKey("pm")?.bannerKey ?: Util.getString(R.string.key_pubmatic_ad_unit_id)

        fun initializeAds() {

            // Skips setup when PubMatic is unsupported; show checks the same condition.
            if (!Util.isPubMaticSupported()) return

            val config = com.pubmatic.sdk.common.models.c_2()
            // A malformed store URL is only printed, so the config.a call is skipped and setup
            // still goes on.
            try {
                config.a(URL(Util.getStoreUrl()))
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

            OpenBidSDK.a(config)
            // Info logging in debug builds, Off otherwise.
            OpenBidSDK.a(if (Util.isDebug()) OpenBidSDK.LogLevel.Info else OpenBidSDK.LogLevel.Off)
        }

    }

    override fun getAd(): Ad = ad

    override fun onPause() {

    }

    override fun onDestroy() {
        try {
            // A null bannerView, as when show never ran, makes this a no-op, and any Throwable is
            // logged instead of propagating.
            bannerView?.a()
        } catch (t: Throwable) {
            Log.e("PubMaticAdapter", "onDestroy", t)
        }
    }

    override fun onResume() {

    }

    override fun show(banner: BannerAdView, listener: BannerAdapterListener, flag: Boolean) {

        // Reports failure right away and creates no view.
        if (!Util.isPubMaticSupported()) {
            listener.onAdapterFailed(this)
            return
        }

        val adView = POBBannerView(banner.context, appKey, profileId, adUnitId, com.pubmatic.sdk.common.c_2.c)

        adView.setListener(object: POBBannerView.h() {

            override fun c(view: POBBannerView?) {
                super.c(view)

                Log.i("PubMaticAdapter", "onAdReceived")

                // The view joins the banner only inside this callback, before the listener is told
                // it loaded.
                banner.addBanner(adView)
                listener.onAdapterLoaded(this@PubMaticAdapter)
            }

                override fun a(view: POBBannerView?, error: com.pubmatic.sdk.common.POBError?) {
                    super.a(view, error)

                    Log.w("PubMaticAdapter", "onAdFailed $error")

                    listener.onAdapterFailed(this@PubMaticAdapter)
                }

        })

        // Stored before the call below so onDestroy can reach the view even if no callback ever
        // fires.
        this.bannerView = adView

        adView.b()
    }
}
