/*
 * Hosts a rotating banner ad that moves through the networks AdController hands out, falling back
 * to a BackFill banner when none is left. Assigning bannerAdapter drives everything: the old
 * adapter is torn down, the new one is shown and a load timeout is armed. A load consumes the ad
 * and starts the refresh timer, while a failure or timeout dismisses the ad and requests the next
 * banner. Lifecycle callbacks pause and resume the adapter, and any request made while paused
 * waits until resume.
 */
package com.pelrorex.schedules.library.ui.global

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.ads.AdController
import com.pelrorex.schedules.library.ads.Banner
import com.pelrorex.schedules.library.ads.BannerAdapterListener
import com.pelrorex.schedules.library.ads.BannerAd
import com.pelrorex.schedules.library.ads.BannerAdAdapter
import com.pelrorex.schedules.library.ads.AdAdapter
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.schedules.library.utils.Util

import java.util.Timer

import kotlin.concurrent.fixedRateTimer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Pause, resume and destroy only arrive once an instance is registered as a lifecycle observer;
 * until then resumed stays true and requests are never deferred.
 */
open class BannerAdView : FrameLayout, LifecycleObserver {
    private val logTag = "BannerAdView"
    private val adNetworks = listOf(Banner.Amazon, Banner.BackFill, Banner.Facebook)
    private var refreshTimer: Timer? = null
    private var loadJob: Job? = null
    /**
     * Starts true so the request made in onFinishInflate runs at once.
     */
    private var resumed = true
    /**
     * A single flag, so several refresh ticks while paused collapse into one reload on resume.
     */
    private var pendingReload = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Every assignment, even of the same adapter, tears down the previous one before the new one
     * is shown; assigning null hides the view.
     */
    var bannerAdapter: BannerAdAdapter? = null
        set(value) {
            resetAdapter()
            field = value
            afterNewAdapter()
        }

    private fun resetAdapter() {
        cancelPendingWork()
        bannerAdapter?.onDestroy()
        // Posted to the main thread, so the views are cleared before the new adapter shows.
        GlobalScope.launch(Dispatchers.Main) { this@BannerAdView.removeAllViews() }
    }

    /**
     * Clears both the load timeout and the refresh timer, so neither acts on an adapter that has
     * been replaced, loaded, failed or detached.
     */
    private fun cancelPendingWork() {
        loadJob?.cancel()
        loadJob = null

        refreshTimer?.cancel()
        refreshTimer = null
    }

    private fun afterNewAdapter() {
        Log.d(logTag,"afterNewAdapter, this.bannerAdapter=${this.bannerAdapter}")
        val adapter = bannerAdapter
        if (adapter != null) {
            GlobalScope.launch(Dispatchers.Main) {
                Log.d(logTag, "afterNewAdapter, requestAndDisplayBannerAd")
                visibility = View.VISIBLE
                adapter.show(this@BannerAdView, object : BannerAdapterListener {
                    override fun onAdapterLoaded(adapter: BannerAdAdapter) {
                        Log.d(logTag, "onAdLoaded, ${adapter.getAd() == bannerAdapter?.getAd()}")
                        // Loads are matched by ad equality rather than adapter identity, so a
                        // callback from a replaced adapter is dropped unless it carries the same
                        // ad.
                        if (adapter.getAd() == bannerAdapter?.getAd()) handleAdLoaded(adapter)
                    }

                    override fun onAdapterFailed(adapter: BannerAdAdapter) {
                        Log.w(logTag, "onAdFailed")
                        // A late failure from a replaced adapter is ignored, like a stale load job.
                        if (adapter === bannerAdapter) handleAdFailed(adapter)
                    }
                }, false)
                // The timeout job is kept so a load, a failure or an adapter swap can cancel it
                // through cancelPendingWork.
                loadJob = AdController.onAdLoadTimeout {
                    // The identity check stops a stale load job from failing a banner after the
                    // adapter has been swapped; a timed-out load counts as failed, so the next
                    // network is tried.
                    if (bannerAdapter === adapter) handleAdFailed(adapter)
                }
            }
        } else {
            // With no adapter the view collapses and takes no layout space.
            GlobalScope.launch(Dispatchers.Main) {
                visibility = View.GONE
            }
        }
    }

    // refreshes the banner every 45 seconds while one of adNetworks is shown
    private fun scheduleRefresh() {
        // Cancelling first keeps a reload from leaving two timers running.
        refreshTimer?.cancel()
        // Non-daemon timer with a 45-second initial delay and period; its ticks run on the timer
        // thread, hence the hop to the main thread.
        refreshTimer = fixedRateTimer("banner_ad", false, 45_000L, 45_000L) {
            // Only the networks in adNetworks trigger a refresh, posted to the main thread; for any
            // other network the timer fires without effect.
            if (adNetworks.contains(bannerAdapter?.getAd()?.network)) {
                GlobalScope.launch(Dispatchers.Main) { requestBanner() }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(){
        cancelPendingWork()

        // Errors from adapter teardown are logged and reported instead of escaping the destroy
        // callback.
        try {
            bannerAdapter?.onDestroy()
            // Setting null runs the setter, which also clears the child views and hides this view.
            bannerAdapter = null
        } catch (e: Exception) {
            Log.e(logTag, "onDestroy", e)
            Crashlytics.logException(e)
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the timeout and refresh so nothing requests a banner after the view leaves the
        // window; the adapter itself is kept.
        cancelPendingWork()
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        requestBanner()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause(){
        // Until the next resume, requestBanner only marks pendingReload.
        resumed = false
        try {
            bannerAdapter?.onPause()
        } catch (e: java.lang.Exception) {
            Log.e(logTag, "onPause", e)
            Crashlytics.logException(e)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(){
        resumed = true
        try {
            bannerAdapter?.onResume()
        } catch (e: Throwable) {
            Log.e(logTag, "onResume", e)
            Crashlytics.logException(e)
        }

        // Example: a refresh tick at 45 s while paused sets pendingReload; resuming clears it and
        // requests exactly one banner.
        if (pendingReload) {
            pendingReload = false
            requestBanner()
        }
    }

    protected open fun requestBanner() {
        if (!resumed) pendingReload = true
        else {
            // Each call takes the next banner from AdController; when it returns null, a BackFill
            // banner is created directly so the slot is still filled.
            val bannerAd = AdController.nextBanner()
            if (bannerAd != null) bannerAdapter = bannerAd.createAdapter()
            else {
                Log.w(logTag, "no more ad networks? online=${NetworkErrorReporter.isOnline()}")
                val bannerBackFill = BannerAd(Banner.BackFill, 4)
                bannerAdapter = bannerBackFill.createAdapter()
            }
        }
    }

    private fun handleAdLoaded(adapter: AdAdapter) {
        // Cancelling here keeps the timeout from failing an ad that already loaded.
        cancelPendingWork()
        AdController.consumeAd(adapter.getAd())
        AnalyticsTracker.logAdImpression(adapter.getAd())
        scheduleRefresh()
    }

    private fun handleAdFailed(adapter: AdAdapter) {
        // Cancelling first keeps the timeout from reporting the same failure a second time.
        cancelPendingWork()

        // Teardown and the next request run on the main thread because requestBanner swaps
        // adapters and views; the chain repeats until some network loads or the BackFill fallback
        // is used.
        CoroutineScope(Dispatchers.Main).launch {
            adapter.onDestroy()
            AdController.dismissAd(adapter.getAd())
            AnalyticsTracker.logAdFailed(adapter.getAd())
            requestBanner()
        }
    }

    fun addBanner(view: View, height: Int? = null) {
        // Without an explicit height, uses 90 dp on tablets or 52 dp otherwise, converted to
        // pixels.
        val bannerHeight = height ?: (if (Util.isTablet()) ScreenMetrics.dpToPx(90) else ScreenMetrics.dpToPx(52))
        CoroutineScope(Dispatchers.Main).launch {
            // Expects the view to already have layout params; they are reassigned so the new
            // height takes effect.
            val params = layoutParams
            params.height = bannerHeight
            layoutParams = params
            visibility = View.VISIBLE
            // Any earlier banner view is replaced, leaving exactly one child.
            removeAllViews()
            addView(view)
        }
    }

}
