/*
 * Rotates ads for one screen, asking AdController for the next ad on each load. A native ad is
 * driven here through its adapter; a banner ad, or a backfill banner when nothing is left, is
 * handed to bannerView. A native load starts a timeout job. Success cancels it, tells the listener
 * and AdController, and starts a 58.5 s refresh timer that loads the next ad; failure or timeout
 * dismisses the ad and tries the next one. Pause, resume and destroy are passed on to the current
 * adapter, and a load asked for while paused waits until resume.
 */
package com.pelrorex.schedules.library.ads

import android.content.Context
import android.util.Log
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.ui.global.BannerNativeAdView
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NativeAdManager(
        private val listener: AdManagerListener,
        private val context: Context) : LifecycleObserver {

    private val tag = "NativeAdManager"
    private var nativeAdapter: NativeAdAdapter? = null
    var nativeAd: NativeAd? = null
        private set
    /**
     * Set true in adLoaded and set false only when the adapter is cleared to null.
     */
    private var adLoaded = false

    private var restartTimer: Timer? = null
    /**
     * Starts true, so loads run before any lifecycle event arrives.
     */
    private var resumed = true
    /**
     * Setting the banner view starts a load.
     */
    var bannerView: BannerNativeAdView? = null
        set(bannerView) {
            field = bannerView
            loadAd()
        }
    /**
     * Records a loadAd call made while paused, so that onResume can run it.
     */
    private var loadPending = false
    /**
     * Timeout job from AdController.onAdLoadTimeout, cancelled by cancelJobs once the load
     * succeeds or fails.
     */
    private var loadJob: Job? = null

    private fun afterNewAdapter() {
        Log.d(tag, "afterNewAdapter, this.nativeAdapter=$nativeAdapter")
        if (this.nativeAdapter != null) {
            // Captured so the callbacks and the failure job act on this adapter even after
            // nativeAdapter is replaced.
            val adapter = nativeAdapter

            GlobalScope.launch(Dispatchers.Main) {
                Log.d(tag, "afterNewAdapter, requestNativeAd")
                adapter!!.loadAd(context, object : NativeAdListener {

                    override fun onNativeAdsFailed(adapter: NativeAdAdapter) {
                        adFailedToLoad(adapter)
                    }

                    override fun onNativeAdsLoaded(adapter: NativeAdAdapter) {
                        // Ads compare by type and network, so a load result counts only while the
                        // current adapter serves the same kind of ad; results from a replaced
                        // adapter are dropped.
                        if (adapter.getAd() == nativeAdapter?.getAd()) {
                            adLoaded(adapter)
                        }
                    }

                })

                loadJob = AdController.onAdLoadTimeout { adFailedToLoad(adapter) }
            }
        } else {
            // No adapter means no ad, so the state is cleared and the listener is told on the main
            // thread.
            nativeAd = null
            adLoaded = false
            GlobalScope.launch(Dispatchers.Main) {
                listener.onAdNotAvailable()
            }
        }
    }

    private fun beforeNewAdapter() {
        cancelJobs()
        // The old adapter is read before replaceAdapter swaps it, and destroyed on the main thread.
        val adAdapter = nativeAdapter
        GlobalScope.launch(Dispatchers.Main) {
            if (adAdapter != null) {
                adAdapter.onDestroy()
            }
        }
    }

    private fun cancelJobs() {
        if (loadJob != null) {
            loadJob?.cancel()
            loadJob = null
        }
        if (restartTimer != null) {
            restartTimer?.cancel()
            restartTimer = null
        }
    }

    private fun scheduleRefresh() {
        if (restartTimer != null) {
            restartTimer!!.cancel()
            restartTimer = null
        }
        // Runs on a background timer thread, so loadAd() is posted to the main thread. The first
        // refresh comes 58.5 s after a load and repeats every 58.5 s.
        restartTimer = kotlin.concurrent.timer(name = "native_ad", initialDelay = 58500, period = 58500) {
            // While paused the tick is skipped, not queued as a pending load, so the refresh waits
            // for a later tick.
            if (resumed) {
                GlobalScope.launch(Dispatchers.Main) { loadAd() }
            }
        }
    }


    /**
     * Routes the next ad. For example, if the next ad is a BannerAd, the native adapter is torn
     * down, which also makes the listener hear onAdNotAvailable, and the banner view gets the new
     * banner adapter.
     */
    fun loadAd() {
        if (!resumed) {
            loadPending = true
            return
        }
        val nextNative = AdController.nextNative()
        val newAdapter = nextNative?.createAdapter()

        if (newAdapter != null) {
            Log.d(tag, "loadAd $nextNative")

            if (nextNative is BannerAd) {
                onDestroy()
                bannerView?.bannerAdapter = newAdapter as BannerAdAdapter
            } else if (nextNative is NativeAd) {
                bannerView?.bannerAdapter = null
                nativeAd = nextNative
                replaceAdapter(newAdapter as NativeAdAdapter)
            }

        } else {
            Log.w(tag, "no more ad networks? online=${NetworkErrorReporter.isOnline()}")
            onDestroy()

            // Fallback when AdController has no ad left: a backfill banner with 4 impressions.
            val backFill = BannerAd(Banner.BackFill, 4)
            bannerView?.bannerAdapter = backFill.createAdapter()
        }
    }

    /**
     * Also called from loadAd when switching to a banner or backfill; replaceAdapter(null) then
     * clears the state and notifies the listener.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        cancelJobs()
        try {
            if (nativeAdapter != null) {
                nativeAdapter!!.onDestroy()
            }
            replaceAdapter(null)
        } catch (e: Exception) {
            Log.e(tag, "onDestroy", e)
            Crashlytics.logException(e)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public fun onPause() {
        resumed = false
        try {
            if (nativeAdapter != null) {
                nativeAdapter!!.onPause()
            }
        } catch (e: Exception) {
            Log.e(tag, "onPause", e)
            Crashlytics.logException(e)
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public fun onResume() {
        resumed = true
        try {
            if (nativeAdapter != null) {
                nativeAdapter!!.onResume()
            }
        } catch (e: Throwable) {
            Log.e(tag, "onResume", e)
            Crashlytics.logException(e)
        }

        // A load asked for while paused runs now, after the adapter has resumed.
        if (loadPending) {
            loadPending = false
            loadAd()
        }
    }

    /**
     * Order matters: pending jobs are cancelled before the swap, and the new load starts only
     * after nativeAdapter points to it.
     */
    private fun replaceAdapter(newAdapter: NativeAdAdapter?) {
        beforeNewAdapter()
        nativeAdapter = newAdapter
        afterNewAdapter()
    }

    fun getListener(): AdManagerListener {
        return listener
    }

    fun getContext(): Context {
        return context
    }

    val isAdLoaded: Boolean
        get() = adLoaded

    /**
     * Cancels the timeout first, so it cannot also report a failure for this load, then schedules
     * the next refresh.
     */
    fun adLoaded(adapter: NativeAdAdapter) {
        cancelJobs()
        adLoaded = true
        CoroutineScope(Dispatchers.Main).launch {
            listener.onAdDisplayed()
            AdController.consumeAd(adapter.getAd())
        }
        scheduleRefresh()

    }

    /**
     * Discards the failed adapter, marks its ad dismissed in AdController, then tries the next ad.
     * A failure of an adapter that has since been replaced is ignored.
     */
    private fun adFailedToLoad(adapter: AdAdapter) {
        // This is an identity check: a timeout or failure from an adapter that is no longer
        // current does nothing.
        if (adapter !== nativeAdapter) return
        cancelJobs()
        CoroutineScope(Dispatchers.Main).launch {
            adapter.onDestroy()
            // The dismissal is recorded before loadAd asks AdController for the next ad.
            AdController.dismissAd(adapter.getAd())
            AnalyticsTracker.logAdFailed(adapter.getAd())
            loadAd()
        }
    }

    /**
     * Binds the current native ad into a list row at the given position, and logs an error when no
     * native adapter is set.
     */
    fun updateNativeAdView(view: View, position: Int) {
        if (nativeAdapter != null) {
            nativeAdapter?.bindView(view, position)
        } else {
            Log.e(tag, "updateNativeAdView error")
        }
    }

}
