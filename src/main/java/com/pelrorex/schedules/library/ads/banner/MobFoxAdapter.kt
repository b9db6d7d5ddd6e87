/*
 * Serves MobFox banners and native ads, gated by Util.isMobFoxEnabled() and MobfoxSDK.isReady(),
 * which both show() and loadAd() check before requesting anything. show() creates a refreshing
 * banner sized for phone or tablet and attaches it to the container on load. loadAd() creates
 * AdController.cycleLength native ads, waits for each one's images, and notifies once all are
 * ready; bindView() registers a rotating native ad for interaction and binds it into a
 * NativeAdView. Lifecycle calls go to the SDK with the app's current sports activity, and errors
 * on pause or resume are reported as failures to both saved listeners.
 */
package com.pelrorex.schedules.library.ads.banner

import android.app.Application
import android.content.Context
import android.util.Log
import android.view.View
import com.mobfox.android.MobfoxSDK
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.ads.Ad
import com.pelrorex.schedules.library.ads.AdController
import com.pelrorex.schedules.library.ads.BannerAdAdapter
import com.pelrorex.schedules.library.ads.BannerAdapterListener
import com.pelrorex.schedules.library.ads.NativeAdAdapter
import com.pelrorex.schedules.library.ads.NativeAdListener
import com.pelrorex.schedules.library.ads.reportFailure
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.peristence.GdprConsentManager
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.ui.views.ad.NativeAdView
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import java.util.concurrent.atomic.AtomicBoolean

class MobFoxAdapter(private val ad: Ad) : BannerAdAdapter, NativeAdAdapter {

    companion object {
        private val appKey: String
            get() {
                return Settings.get.adKey("mf")?.appKey ?: Util.getString(R.string.key_mobfox_hash)
            }

        /**
         * Tablets use 728x90 and phones 320x50; both values are fixed when the companion object is
         * first initialized.
         */
        private val bannerWidth = if (Util.isTablet()) 728 else 320
        private val bannerHeight = if (Util.isTablet()) 90 else 50

        /**
         * Does nothing when MobFox is disabled; right after init, the SDK's GDPR flag is set from
         * GdprConsentManager.
         */
        fun init(app: Application) {
            if (!Util.isMobFoxEnabled())
                return
            MobfoxSDK.init(app)
            MobfoxSDK.setGDPR(GdprConsentManager.isGdprApplicable())
        }
    }

    private var banner: MobfoxSDK.MFXBanner? = null
    override val loadingFlag = AtomicBoolean(false)
    /**
     * Filled by loadAd as soon as each native is created, before it loads, so bindView may select
     * an ad whose images are not ready yet.
     */
    private var nativeAds: MutableList<MobfoxSDK.MFXNative> = mutableListOf()
    private var bannerListener: BannerAdapterListener? = null
    private var nativeListener: NativeAdListener? = null

    /**
     * Counts the natives in the current cycle whose images are ready; each loadAd resets it.
     */
    private var loadedCount = 0

    /**
     * Only the SDK's activity-level onDestroy is called here, and any exception is logged.
     */
    override fun onDestroy() {
        try {
            MobfoxSDK.onDestroy(SportsApp.application.sportsActivity)
        } catch (error: Throwable) {
            Log.e("MobFoxAdapter", "onDestroy", error)
        }
    }

    override fun getAd(): Ad = ad

    /**
     * If the lifecycle call throws, the error is logged and reported to whichever saved listeners
     * are present.
     */
    override fun onPause() {
        try {
            MobfoxSDK.onPause(SportsApp.application.sportsActivity)
        } catch (error: Throwable) {
            Log.e("MobFoxAdapter", "onPause", error)
            nativeListener?.onNativeAdsFailed(this)
            bannerListener?.onAdapterFailed(this)
        }
    }

    override fun onResume() {
        try {
            MobfoxSDK.onResume(SportsApp.application.sportsActivity)
        } catch (error: Throwable) {
            Log.e("MobFoxAdapter", "onResume", error)
            nativeListener?.onNativeAdsFailed(this)
            bannerListener?.onAdapterFailed(this)
        }
    }

    override fun show(container: BannerAdView, listener: BannerAdapterListener, refresh: Boolean) {
        if (!Util.isMobFoxEnabled()) {
            listener.onAdapterFailed(this)
            return
        }
        if (!MobfoxSDK.isReady()) {
            listener.onAdapterFailed(this)
            return
        }
        // Saved only after both checks pass, so onPause and onResume report failures to the
        // listener of the last banner actually requested.
        bannerListener = listener
        banner = MobfoxSDK.createBanner(container.context, bannerWidth, bannerHeight, appKey, object : MobfoxSDK.MFXBannerListener {
            override fun onBannerLoaded(banner: MobfoxSDK.MFXBanner) {
                Log.d("MobFoxAdapter", "onBannerLoaded")
                // The banner this callback concerns is added, not a newer one stored since.
                MobfoxSDK.addBannerViewTo(banner, container)
                listener.onAdapterLoaded(this@MobFoxAdapter)
            }

            override fun onBannerLoadFailed(banner: MobfoxSDK.MFXBanner, message: String?) {
                Log.w("MobFoxAdapter", "onBannerError: $message")
                // The failed banner is released here, but the field may still point to it.
                MobfoxSDK.releaseBanner(banner)
                listener.onAdapterFailed(this@MobFoxAdapter)
            }

            override fun onBannerClicked(banner: MobfoxSDK.MFXBanner, url: String?) {
            }

            override fun onBannerShown(banner: MobfoxSDK.MFXBanner) {
            }

            override fun onBannerFinished(banner: MobfoxSDK.MFXBanner) {
            }

            override fun onBannerClosed(banner: MobfoxSDK.MFXBanner) {
            }
        })
        // Refresh is set on the banner before loadBanner requests it for the first time.
        MobfoxSDK.setBannerRefresh(banner, 45)
        MobfoxSDK.loadBanner(banner)
    }

    override fun loadAd(context: Context, listener: NativeAdListener) {
        if (!Util.isMobFoxEnabled()) {
            reportFailure(listener, this, "MobFoxAdapter")
            return
        }
        if (!MobfoxSDK.isReady()) {
            reportFailure(listener, this, "MobFoxAdapter")
            return
        }
        nativeListener = listener
        // Counter and list are reset before new requests, so a cycle counts only its own natives.
        loadedCount = 0
        nativeAds.clear()
        for (i in 0 until AdController.cycleLength) {
            val ad = MobfoxSDK.createNative(context, appKey, object : MobfoxSDK.MFXNativeListener {
                override fun onNativeLoaded(mfxn: MobfoxSDK.MFXNative) {
                    // Loading has two stages: success here only starts the image download, and the
                    // ad counts toward the set in onNativeImagesReady.
                    MobfoxSDK.loadNativeImages(mfxn)
                }

                override fun onNativeLoadFailed(mfxn: MobfoxSDK.MFXNative, message: String?) {
                    // One failure releases every ad in the set, including those that already
                    // loaded, and empties it, so the set's failure is reported once.
                    if (mfxn !in nativeAds) return
                    nativeAds.forEach(MobfoxSDK::releaseNative)
                    nativeAds.clear()
                    this@MobFoxAdapter.reportFailure(listener, this@MobFoxAdapter, "MobFoxAdapter")
                }

                override fun onNativeImagesReady(mfxn: MobfoxSDK.MFXNative) {
                    // Counts image completions across the cycle's natives; with cycleLength 2, the
                    // second completion makes the count equal 2 and onNativeAdsLoaded fires, and
                    // later completions pass that value without firing again.
                    loadedCount++
                    if (loadedCount == AdController.cycleLength)
                        listener.onNativeAdsLoaded(this@MobFoxAdapter)
                }

                override fun onNativeClicked(mfxn: MobfoxSDK.MFXNative) {
                }
            })
            // Added before loadNative, so the membership check in onNativeLoadFailed recognises it
            // as part of the current set.
            nativeAds.add(ad)
            MobfoxSDK.loadNative(ad)
        }
    }

    override fun bindView(view: View, pos: Int) {
        try {
            val ad = AdController.selectRotating(pos, nativeAds)
            // A view of another type or a missing ad is only logged.
            if (view !is NativeAdView || ad == null) {
                Log.w("MobFoxAdapter", "updateNativeAdView failed, ad=$ad, view=${view::class.java.canonicalName}")
                return
            }
            // The native is registered for interaction with the view before its content is bound
            // into it.
            MobfoxSDK.registerNativeForInteraction(view.context, ad, view)
            view.bindMobfoxAd(ad)
        } catch (error: Throwable) {
            Log.e("MobFoxAdapter", "updateNativeAdView", error)
            // An exception while registering or binding is logged and reported as a native failure
            // to the listener saved by loadAd.
            nativeListener?.onNativeAdsFailed(this)
        }
    }

}
