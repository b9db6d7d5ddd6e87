/*
 * Serves MoPub banners and native ads through the same adapter interfaces as the other networks.
 * show() creates an auto-refreshing MoPubView, adds it to the container when it loads and destroys
 * it on failure. loadAd() starts AdController.cycleLength MoPubNative loaders that share one
 * NativeAdRenderer and collects their ads until the full set is in; bindView() then prepares and
 * renders one rotating native ad into a row's view. Loaders, the banner and the native list live
 * in fields that onDestroy releases and clears, and initializeAds starts the SDK once per process
 * with the banner key.
 */
package com.pelrorex.schedules.library.ads.banner

import android.content.Context
import android.util.Log
import android.view.View
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.RequestParameters
import com.pelrorex.schedules.library.ads.Ad
import com.pelrorex.schedules.library.ads.AdController
import com.pelrorex.schedules.library.ads.BannerAdAdapter
import com.pelrorex.schedules.library.ads.BannerAdapterListener
import com.pelrorex.schedules.library.ads.NativeAdAdapter
import com.pelrorex.schedules.library.ads.NativeAdListener
import com.pelrorex.schedules.library.ads.NativeAdRenderer
import com.pelrorex.schedules.library.ads.reportFailure
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicBoolean

class MoPubAdapter(private val ad: Ad) : BannerAdAdapter, NativeAdAdapter {

    companion object {

        /**
         * Set before initializeSdk is called, so repeated initializeAds calls are ignored even
         * while the first initialization is still running.
         */
        private var sdkInitialized = false

        private val nativeKey: String
            get() {
                return Settings.get.adKey("mp")?.nativeKey ?: Util.getString(R.string.key_mopub_native)
            }

        /**
         * Also used by initializeAds as the SDK configuration's ad unit; a remote "mp" bannerKey
         * takes precedence over the bundled resource.
         */
        val bannerKey: String
            get() {
                return Settings.get.adKey("mp")?.bannerKey ?: Util.getString(R.string.key_mopub_banner)
            }

        fun initializeAds(context: Context) {
            if (sdkInitialized)
                return
            sdkInitialized = true
            // The completion callback is empty, so nothing waits for initialization to finish.
            MoPub.initializeSdk(context, SdkConfiguration.Builder(MoPubAdapter.bannerKey).build()) { }
        }

    }

    private var nativeAds: List<NativeAd> = emptyList()
    override val loadingFlag = AtomicBoolean(false)
    /**
     * Built once per adapter and passed to every makeRequest in loadAd.
     */
    private val requestParameters = RequestParameters.Builder()
        .desiredAssets(
            EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
            )
        ).build()
    private var listener: NativeAdListener? = null
    private var bannerView: MoPubView? = null
    /**
     * loadAd only adds to this list; it is emptied only by onDestroy, so repeated loads keep
     * accumulating loaders.
     */
    private val nativeLoaders = mutableListOf<MoPubNative>()

    override fun getAd(): Ad = ad

    override fun onPause() {
    }

    override fun onResume() {
    }

    /**
     * Destroys the banner, every loader and every loaded native ad, then empties the lists so a
     * second call finds nothing there to destroy.
     */
    override fun onDestroy() {
        try {
            Log.d("MoPubAdapter", "onDestroy ${bannerView} ${nativeLoaders}")
            bannerView?.destroy()
            nativeLoaders.forEach(MoPubNative::destroy)
            nativeAds.forEach(NativeAd::destroy)
            nativeLoaders.clear()
            nativeAds = emptyList()
        } catch (error: Throwable) {
            Log.e("MoPubAdapter", "", error)
        }
    }

    override fun show(container: BannerAdView, listener: BannerAdapterListener, refresh: Boolean) {
        val myBannerView = MoPubView(container.context)
        myBannerView.setAdUnitId(bannerKey)
        myBannerView.setAdSize(if (Util.isTablet()) MoPubView.MoPubAdSize.HEIGHT_90 else MoPubView.MoPubAdSize.HEIGHT_50)

        // With autorefresh on, the SDK reloads the view on its own schedule, and each load reaches
        // this listener again.
        myBannerView.setAutorefreshEnabled(true)
        myBannerView.setBannerAdListener(object : MoPubView.BannerAdListener {

            override fun onBannerLoaded(bv: MoPubView) {
                Log.d("MoPubAdapter", "onBannerLoaded")
                container.addBanner(bv)
                listener.onAdapterLoaded(this@MoPubAdapter)
            }

            override fun onBannerFailed(bv: MoPubView, code: MoPubErrorCode?) {
                Log.w("MoPubAdapter", "onBannerFailed $code")
                listener.onAdapterFailed(this@MoPubAdapter)
                // The failed view is destroyed only after the listener has been notified.
                bv.destroy()
            }

            override fun onBannerClicked(bv: MoPubView) {
            }

            override fun onBannerExpanded(bv: MoPubView) {
            }

            override fun onBannerCollapsed(bv: MoPubView) {
            }
        })
        bannerView = myBannerView
        myBannerView.loadAd()
    }

    override fun loadAd(context: Context, listener: NativeAdListener) {
        this.listener = listener
        val loadedAd = ArrayList<NativeAd>()
        val renderer = NativeAdRenderer()
        for (i in 0 until AdController.cycleLength) {
            // Each loader has its own listener, but all of them share loadedAd, so whichever load
            // completes the set publishes it.
            val loader = MoPubNative(context, MoPubAdapter.nativeKey, object : MoPubNative.MoPubNativeNetworkListener {
                override fun onNativeLoad(nativeAd: NativeAd) {
                    // While loadingFlag is set, arriving ads are dropped and never added to
                    // loadedAd, so such a cycle cannot reach a full set.
                    if (loadingFlag.get())
                        return
                    loadedAd.add(nativeAd)
                    // Publishing waits for a full set; a cycle with any failed loader never
                    // reaches cycleLength and leaves the previous nativeAds in place.
                    if (loadedAd.size >= AdController.cycleLength) {
                        nativeAds = loadedAd
                        listener.onNativeAdsLoaded(this@MoPubAdapter)
                    }
                }

                override fun onNativeFail(errorCode: NativeErrorCode) {
                    // Each failed loader reports separately through the shared reportFailure
                    // helper, which also receives the error code.
                    this@MoPubAdapter.reportFailure(listener, this@MoPubAdapter, "MoPubAdapter", errorCode)
                }
            })
            loader.registerAdRenderer(renderer)
            // Every loader is kept, so onDestroy destroys them all.
            nativeLoaders.add(loader)
            // The loop index is passed as the request's sequence number.
            loader.makeRequest(requestParameters, i)
        }
    }

    override fun bindView(view: View, pos: Int) {
        try {
            val selected = AdController.selectRotating(pos, nativeAds)
            if (selected != null) {
                Log.d("MoPubAdapter", "updateNativeAdView")
                // prepare sets the view up for tracking before renderAdView fills it through the
                // registered renderer.
                selected.prepare(view)
                selected.renderAdView(view)
            } else {
                Log.w("MoPubAdapter", "updateNativeAdView failed, ad=null, view=${view::class.java.canonicalName}")
                // Unlike the Facebook adapter, a missing ad is reported to the listener as a
                // native failure.
                listener?.onNativeAdsFailed(this@MoPubAdapter)
            }
        } catch (error: Throwable) {
            Log.e("MoPubAdapter", "", error)
            listener?.onNativeAdsFailed(this)
        }
    }

}
