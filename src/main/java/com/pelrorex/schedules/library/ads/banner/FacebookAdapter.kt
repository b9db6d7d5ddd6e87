/*
 * Serves Facebook Audience Network ads through the app's banner and native adapter interfaces.
 * show() builds one AdView and adds it to the container once it loads, reporting the result to a
 * BannerAdapterListener. loadAd() starts AdController.cycleLength native banner requests and
 * publishes them together once all have loaded, after which bindView() applies one of them, picked
 * by position, to a FacebookNativeAdView. The banner and the native list are held in fields so
 * onDestroy can release them. Ad unit keys come from remote Settings under "fb", falling back to
 * bundled string resources.
 */
package com.pelrorex.schedules.library.ads.banner

import android.app.Application
import android.content.Context
import android.util.Log
import android.view.View
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSettings
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.pelrorex.schedules.library.ads.AdController
import com.pelrorex.schedules.library.ads.BannerAdAdapter
import com.pelrorex.schedules.library.ads.BannerAdapterListener
import com.pelrorex.schedules.library.ads.NativeAdAdapter
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.ui.views.ad.FacebookNativeAdView
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Wraps one app-level Ad description, which getAd() hands back unchanged.
 */
class FacebookAdapter(private val ad: com.pelrorex.schedules.library.ads.Ad) : BannerAdAdapter, NativeAdAdapter {

    companion object {

        /**
         * Debug builds are always enabled; other builds depend on Util.isValidApp().
         */
        fun isEnabled(): Boolean {
            if (Util.isDebug())
                return true
            return Util.isValidApp()
        }

        fun initializeAds(app: Application) {
            if (!isEnabled())
                return
            // The SDK is initialized only when enabled, and test mode is turned on afterwards in
            // debug builds.
            AudienceNetworkAds.initialize(app)
            if (Util.isDebug()) {
                AdSettings.setTestMode(true)
            }
        }

        /**
         * Read on each access: a remote bannerKey under "fb" wins, and the resource string is used
         * when Settings has no "fb" entry or its bannerKey is null.
         */
        private val bannerKey: String
            get() {
                return Settings.get.adKey("fb")?.bannerKey ?: Util.getString(R.string.key_facebook_banner)
            }

        private val nativeKey: String
            get() {
                return Settings.get.adKey("fb")?.nativeKey ?: Util.getString(R.string.key_facebook_native_banner)
            }

    }

    private var bannerView: AdView? = null
    /**
     * Stays empty until every native request of a loadAd cycle has loaded; while empty, bindView
     * has nothing to select.
     */
    private var nativeAds: List<NativeBannerAd> = emptyList()
    override val loadingFlag = AtomicBoolean(false)
    private var listener: com.pelrorex.schedules.library.ads.NativeAdListener? = null

    override fun getAd(): com.pelrorex.schedules.library.ads.Ad = ad

    override fun onPause() {
    }

    override fun onResume() {
    }

    /**
     * Exceptions from the SDK's destroy calls are logged and not rethrown.
     */
    override fun onDestroy() {
        try {
            bannerView?.destroy()
            nativeAds.forEach(NativeBannerAd::destroy)
        } catch (error: Throwable) {
            Log.e("FacebookAdapter", "", error)
        }
    }

    override fun show(container: BannerAdView, listener: BannerAdapterListener, refresh: Boolean) {
        // A disabled app reports failure and requests no banner.
        if (!isEnabled()) {
            Log.w("FacebookAdapter", "invalid app")
            listener.onAdapterFailed(this)
            return
        }
        // Tablets get the height-90 banner size and phones the height-50 one; the key is read
        // fresh from Settings on each show.
        val adView = AdView(container.context, bannerKey, if (Util.isTablet()) AdSize.BANNER_HEIGHT_90 else AdSize.BANNER_HEIGHT_50)
        adView.setAdListener(object : AdListener {

            override fun onAdLoaded(ad: Ad?) {
                // The view joins the container only after a successful load, so a failed request
                // adds nothing to it.
                container.addBanner(adView)
                Log.d("FacebookAdapter", "onAdLoaded")
                listener.onAdapterLoaded(this@FacebookAdapter)
            }

            override fun onAdClicked(ad: Ad?) {
            }

            override fun onError(ad: Ad?, error: AdError?) {
                Log.w("FacebookAdapter", "onError ${error?.errorCode} ${error?.errorMessage}")
                listener.onAdapterFailed(this@FacebookAdapter)
            }

            override fun onLoggingImpression(ad: Ad?) {
            }

        })
        // The request is kept so onDestroy can release it; a later show() destroys the one it
        // replaces.
        bannerView?.destroy()
        bannerView = adView
        adView.loadAd()
    }

    override fun loadAd(context: Context, listener: com.pelrorex.schedules.library.ads.NativeAdListener) {
        Log.e("FacebookAdapter", "nativeBannerKey ${nativeKey}")
        // Kept so bindView can report a failure after the load.
        this.listener = listener
        val loadedAd = ArrayList<NativeBannerAd>()
        // One request per rotation slot; with cycleLength 3, three NativeBannerAds are started
        // back to back and share the loadedAd list.
        for (i in 0 until AdController.cycleLength) {
            val nativeAd: NativeBannerAd = NativeBannerAd(context, nativeKey)
            nativeAd.setAdListener(object : NativeAdListener {

                override fun onAdClicked(ad: Ad?) {
                }

                override fun onError(ad: Ad?, error: AdError?) {
                    Log.w("FacebookAdapter", "onError ${error?.errorCode} ${error?.errorMessage}")
                    // Each failing request reports separately, so one cycle can report several
                    // failures, and the ads collected so far are never published.
                    listener.onNativeAdsFailed(this@FacebookAdapter)
                }

                override fun onLoggingImpression(ad: Ad?) {
                }

                override fun onAdLoaded(ad: Ad?) {
                    loadedAd.add(nativeAd)
                    // The list is published only once every request has loaded; with cycleLength
                    // 2, the second onAdLoaded sets nativeAds.
                    if (loadedAd.size >= AdController.cycleLength) {
                        nativeAds = loadedAd
                        listener.onNativeAdsLoaded(this@FacebookAdapter)
                    }
                }

                override fun onMediaDownloaded(ad: Ad?) {
                }
            })
            nativeAd.loadAd()
        }
    }

    override fun bindView(view: View, pos: Int) {
        try {
            // Maps the list position onto one of the loaded ads; here a null result is only
            // treated as nothing to bind.
            val selected = AdController.selectRotating(pos, nativeAds)
            // A view of another type or a missing ad is logged without telling the listener.
            if (view !is FacebookNativeAdView || selected == null) {
                Log.w("FacebookAdapter", "updateNativeAdView failed, ad=$selected, view=${view::class.java.canonicalName}")
                return
            }
            Log.d("FacebookAdapter", "updateNativeAdView")
            view.apply(selected)
        } catch (error: Throwable) {
            Log.e("FacebookAdapter", "", error)
            // An exception while applying the ad is reported as a native failure to the listener
            // saved by loadAd; before any loadAd it is null and nothing is reported.
            listener?.onNativeAdsFailed(this)
        }
    }

}
