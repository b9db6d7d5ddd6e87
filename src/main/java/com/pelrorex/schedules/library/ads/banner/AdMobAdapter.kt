/*
 * Serves AdMob ads for one ad slot in two forms: an adaptive banner placed in a BannerAdView, and
 * a batch of native ads bound into list views. For banners, show builds a new AdView sized to the
 * screen width and loads it with a request from createAdRequest. On success it adds the view to
 * the container and then notifies the listener. For native ads, loadAd stores a new AdLoader in
 * adLoader and requests AdController.cycleLength ads; once the loader stops loading, the collected
 * batch replaces nativeAds, and bindView later picks one ad per list position.
 */
package com.pelrorex.schedules.library.ads.banner

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.mediation.MediationExtrasReceiver
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.ads.Ad
import com.pelrorex.schedules.library.ads.AdController
import com.pelrorex.schedules.library.ads.AdFailureReporter
import com.pelrorex.schedules.library.ads.BannerAdAdapter
import com.pelrorex.schedules.library.ads.BannerAdapterListener
import com.pelrorex.schedules.library.ads.NativeAdAdapter
import com.pelrorex.schedules.library.ads.NativeAdListener
import com.pelrorex.schedules.library.peristence.GdprConsentManager
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.ui.views.ad.AdMobNativeAdView
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import java.util.concurrent.atomic.AtomicBoolean

class AdMobAdapter(
    private val adSlot: Ad
) : BannerAdAdapter, NativeAdAdapter {

    companion object {

        /**
         * Falls back to the string resource when Settings has no "am" entry or that entry's appKey
         * is null.
         */
        private fun getAppKey(): String {
            return Settings.get.adKey("am")?.appKey ?: Util.getString(R.string.key_admob_app_id)
        }

        // Debug builds use Google's test ad units
        private val bannerAdUnitId : String =
            if (Util.isDebug())
                "ca-app-pub-3940256099942544/6300978111"
            else
                Settings.get.adKey("am")?.bannerKey ?: Util.getString(R.string.key_admob_banner)

        /**
         * Like bannerAdUnitId, this is resolved once, when the companion object is initialised, so
         * later changes to Settings are not picked up.
         */
        private val nativeAdUnitId : String =
            if (Util.isDebug())
                "ca-app-pub-3940256099942544/2247696110"
            else
                Settings.get.adKey("am")?.nativeKey ?: Util.getString(R.string.key_admob_native)

        fun initializeAds() {

            MobileAds.initialize(
                SportsApp.application.applicationContext,
                getAppKey()
            )
        }
    }

    /**
     * Holds only the banner from the most recent show call; pause, resume and destroy reach no
     * earlier banner.
     */
    private var bannerView: AdView? = null
    /**
     * Saved by loadAd so that bindView can report a binding failure to the same listener.
     */
    private var nativeListener: NativeAdListener? = null

    /**
     * Read inside the native ad callback to check isLoading, so it must be assigned before loadAds
     * starts delivering ads.
     */
    private var adLoader: AdLoader? = null

    /**
     * Native ads are collected only while this flag is false; this class never sets it.
     */
    override val loadingFlag = AtomicBoolean(false)

    /**
     * Replaced as a whole batch when loading ends, and emptied by onDestroy so that bindView finds
     * nothing afterwards.
     */
    private var nativeAds: List<UnifiedNativeAd> = listOf()


    private val videoOptions = VideoOptions.Builder()
        .setStartMuted(true)
        .build()

    /**
     * Native video starts muted, the AdChoices icon sits top right, and landscape media is
     * requested.
     */
    private val nativeAdOptions = NativeAdOptions.Builder()
        .setVideoOptions(videoOptions)
        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
        .build()


    /**
     * Every team keyword is added to the request, and the extras bundle is attached only when
     * consent is denied.
     */
    private fun createAdRequest(): AdRequest {
        val builder = AdRequest.Builder()
        for (s in AdController.teamKeywords) {
            builder.addKeyword(s)
        }
        val extras = Bundle()
        if (GdprConsentManager.instance.isConsentDenied()) {
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(
                MediationExtrasReceiver::class.java,
                extras
            )
        }

        return builder.build()
    }


    /**
     * Each native ad is destroyed before the list is cleared; any Throwable is logged and not
     * rethrown.
     */
    override fun onDestroy() {
        try {
            Log.d("AdMobAdapter", "onDestroy")
            bannerView?.destroy()
            for (ad in nativeAds) {
                ad.destroy()
            }
            nativeAds = listOf()
        } catch (e: Throwable) {
            Log.e("AdMobAdapter", "", e)
        }
    }

    override fun onPause() {
        try {
            bannerView?.pause()
        } catch (e: Throwable) {
            Log.e("AdMobAdapter", "", e)
        }
    }

    override fun onResume() {
        try {
            bannerView?.resume()
        } catch (e: Throwable) {
            Log.e("AdMobAdapter", "", e)
        }
    }

    override fun getAd() : Ad  {
        return adSlot
    }

    /**
     * Converts the display width from pixels to dp for the adaptive banner size: for example, 1080
     * px at density 2.625 gives 411.43, truncated to 411 dp.
     */
    private fun createBannerSize(context: Context): AdSize {

        val windowManager = context.getSystemService(
            Context.WINDOW_SERVICE
        ) as WindowManager

        val display = windowManager.defaultDisplay

        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        val adWidthPixels = outMetrics.widthPixels.toFloat()

        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    override fun show(container: BannerAdView, listener : BannerAdapterListener, force : Boolean) {

        val context = container.context

        val adSize = createBannerSize(context)

        val adView = AdView(container.context).apply {
            adUnitId = bannerAdUnitId
            setAdSize(adSize)
            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.d("AdMobAdapter", "onAdsLoaded")
                    // The ad height in dp is converted to pixels and 1 is added; for example, 50
                    // dp at density 2.625 gives 131.25, truncated to 131, plus 1 is 132 px.
                    container.addBanner(this@apply, (adSize.height * ScreenMetrics.instance.density).toInt() + 1)
                    listener.onAdapterLoaded(this@AdMobAdapter)
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    Log.w("AdMobAdapter", "onAdFailedToLoad, errorCode=$errorCode")
                    listener.onAdapterFailed(this@AdMobAdapter)
                }
            }
        }

        // Stored before loadAd so that lifecycle calls reach the banner while it is still loading.
        bannerView = adView
        // A synchronous exception from loadAd is reported the same way as an asynchronous load
        // failure.
        try {
            adView.loadAd(createAdRequest())
        } catch (e : Throwable) {
            Log.w("AdMobAdapter", "", e)
            listener.onAdapterFailed(this)
        }

    }

    override fun loadAd(context: Context, listener: NativeAdListener) {

        nativeListener = listener

        // A new list for each loadAd call; it becomes nativeAds only after the last ad of the
        // batch has arrived.
        val ads = mutableListOf<UnifiedNativeAd>()

        val loader = AdLoader.Builder(context, nativeAdUnitId)
            .forUnifiedNativeAd { unifiedNativeAd ->
                val currentLoader = adLoader
                if (currentLoader != null) {
                    // The callback runs once per delivered ad; isLoading turning false marks the
                    // final one, and only then is the listener told.
                    if (!loadingFlag.get()) {
                        ads.add(unifiedNativeAd)
                        // Hand the ads over once the loader has delivered the whole batch
                        if (!currentLoader.isLoading) {
                            Log.d("AdMobAdapter", "onAdsLoaded")
                            nativeAds = ads
                            listener.onNativeAdsLoaded(this)
                        }
                    }
                } else {
                    Log.w("AdMobAdapter", "adLoader is null?")
                }
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    // Failures go through AdFailureReporter with the error code instead of
                    // straight to the listener.
                    AdFailureReporter.report(this@AdMobAdapter, listener,
                        this@AdMobAdapter, "AdMobAdapter", errorCode)
                }
            })
            .withNativeAdOptions(nativeAdOptions)
            .build()

        adLoader = loader

        loader.loadAds(createAdRequest(), AdController.cycleLength)
    }

    override fun bindView(view: View, position: Int) {
        try {
            // A null result from AdController.selectRotating, such as when nativeAds is empty,
            // leads to the warning branch.
            val adResult = AdController.selectRotating(position, nativeAds)

            if (view is AdMobNativeAdView && adResult != null) {
                Log.d("AdMobAdapter", "updateNativeAdView")
                view.bindAd(adResult)
            } else {
                Log.w("AdMobAdapter", "updateNativeAdView failed, ad=$adResult, view=${view::class.java.canonicalName}")
            }
        } catch (e: Throwable) {
            Log.e("AdMobAdapter", "", e)
            // Nothing is reported if loadAd was never called, because nativeListener is still
            // null.
            nativeListener?.onNativeAdsFailed(this)
        }
    }
}
