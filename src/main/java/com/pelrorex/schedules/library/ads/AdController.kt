/*
 * Chooses which ad network to try next for banner and native ad slots. It keeps two copy-on-write
 * queues built from the waterfalls in Settings. When there are none it uses fixed default lists,
 * and debug builds always use fixed debug lists. Callers peek at the head with nextBanner or
 * nextNative and shrink the queues through consumeAd and dismissAd. An empty queue is rebuilt on
 * the next request, and every fifth such rebuild, counted across both queues, yields no ad. It
 * also supplies targeting keywords, a rotation picker and an 8-second load-timeout coroutine.
 */
package com.pelrorex.schedules.library.ads

import android.util.Log
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.model.Waterfall
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.schedules.library.utils.Util
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AdController {
    private val bannerAds = listOf(BannerAd(Banner.AdMob),
            BannerAd(Banner.PubMatic), BannerAd(Banner.Amazon),
            BannerAd(Banner.Facebook), BannerAd(Banner.MoPub),
            BannerAd(Banner.MobFox), BannerAd(Banner.BackFill))
    private val nativeAds: List<Ad> = listOf(BannerAd(Banner.AdMob),
            BannerAd(Banner.PubMatic), BannerAd(Banner.Amazon),
            NativeAd(Native.AdMob), NativeAd(Native.MoPub),
            BannerAd(Banner.Facebook), BannerAd(Banner.MoPub),
            NativeAd(Native.Facebook), BannerAd(Banner.BackFill),
            BannerAd(Banner.MobFox), NativeAd(Native.MobFox))
    /**
     * Declared lateinit but filled by refreshQueues in init, so both holders exist before any
     * member is used.
     */
    private lateinit var bannerAdsHolder: CopyOnWriteArrayList<BannerAd>
    private lateinit var nativeAdsHolder: CopyOnWriteArrayList<Ad>
    /**
     * Shared by banner and native refills, so the two queues together decide when the fifth refill
     * comes.
     */
    private var requestCount = 0
    private val footballKeywords = listOf("american football", "national football league", "super bowl")
    val cycleLength
        get() = 2

    init {
        refreshQueues()
    }

    /**
     * i must be non-negative. It is reduced modulo cycleLength and falls back to 0 past the end of
     * the list; for example, i=5 with 3 ads gives 5%2=1 and ads[1], while i=1 with 1 ad gives
     * index 0.
     */
    fun <T> selectRotating(i: Int, ads: List<T>): T? {
        if (ads.isEmpty())
            return null
        var index = i
        if (index >= cycleLength)
            index %= cycleLength
        if (index >= ads.size)
            index = 0
        return ads[index]
    }

    private fun selectAds(waterfalls: List<Waterfall>?): List<Ad>? {
        // A null result makes both builders fall back to their default lists.
        if (waterfalls == null || waterfalls.isEmpty())
            return null
        // A single waterfall is used without a draw, whatever its percent.
        if (waterfalls.size == 1)
            return waterfalls[0].ads
        // Draws 1..100. Waterfall percents are summed in order and the first whose running total
        // reaches the draw wins; e.g. 30/70 makes 1..30 pick the first.
        val randomRate = Random().nextInt(100) + 1
        var i = 0
        for (waterfall in waterfalls) {
            i += waterfall.percent
            if (randomRate <= i)
                return waterfall.ads
        }
        // Reached when the percents sum to less than the draw; for example, 30/40 with a draw of
        // 85 picks the last waterfall.
        return waterfalls[waterfalls.size-1].ads
    }

    private fun removeAd(ad: Ad) {
        // A BannerAd is removed from both queues, because the native queue can also hold BannerAd
        // entries.
        if (ad is BannerAd) {
            bannerAdsHolder.remove(ad)
        }
        nativeAdsHolder.remove(ad)
    }

    /**
     * Calls 1 to 4 return false; the fifth call resets the count to 0 and returns true.
     */
    private fun checkRequestLimit() : Boolean {
        requestCount += 1
        if (requestCount >= 5) {
            requestCount = 0
            return true
        }
        return false
    }

    private fun buildBannerAds(): List<BannerAd> {
        if (Util.isDebug()) {
            return listOf(BannerAd(Banner.Amazon), BannerAd(Banner.MoPub),
                    BannerAd(Banner.AdMob))
        }
        return selectAds(Settings.get.adWaterfalls)
                ?.filterIsInstance<BannerAd>() ?: bannerAds
    }

    private fun buildNativeAds(): List<Ad> {
        if (Util.isDebug()) {
            return listOf(NativeAd(Native.MoPub), NativeAd(Native.AdMob),
                    BannerAd(Banner.AdMob), BannerAd(Banner.Amazon),
                    BannerAd(Banner.AdMob), BannerAd(Banner.PubMatic))
        }
        // Native slots take the whole waterfall, both BannerAd and NativeAd entries.
        return selectAds(Settings.get.adWaterfalls) ?: nativeAds
    }

    fun nextBanner() : BannerAd? {
        // The queue is refilled before the limit and online checks, so a refill that returns null
        // still leaves a full queue for the next call.
        if (bannerAdsHolder.isEmpty()) {
            bannerAdsHolder = CopyOnWriteArrayList(buildBannerAds())
            if (checkRequestLimit())
                return null
        }
        if (!NetworkErrorReporter.instance.isOnline()) {
            return null
        }
        // Returns the head without removing it; entries leave the queue only through consumeAd or
        // dismissAd.
        return bannerAdsHolder.firstOrNull()
    }

    fun nextNative() : Ad? {
        if (nativeAdsHolder.isEmpty()) {
            nativeAdsHolder = CopyOnWriteArrayList(buildNativeAds())
            if (checkRequestLimit())
                return null
        }
        if (!NetworkErrorReporter.instance.isOnline()) {
            return null
        }
        return nativeAdsHolder.firstOrNull()
    }

    fun findAdByKey(key: String) : AdUnit? {
        // Banner entries are searched first, so a key shared with a Native entry resolves to the
        // Banner one.
        Banner.values().forEach { if (it.getKey() == key) return it }
        Native.values().forEach { if (it.getKey() == key) return it }
        return null
    }

    /**
     * Called when /req/app brings new waterfalls.
     */
    fun onWaterfallsUpdated() = refreshQueues()

    /**
     * Replaces both queues outright and drops whatever entries were still queued.
     */
    fun refreshQueues() {
        bannerAdsHolder = CopyOnWriteArrayList(buildBannerAds())
        nativeAdsHolder = CopyOnWriteArrayList(buildNativeAds())
    }

    fun dismissAd(ad: Ad) {
        removeAd(ad)
    }

    fun consumeAd(ad: Ad) {
        // Each call uses one impression, and the ad leaves the queues once its count reaches zero
        // or below.
        ad.impressions -= 1
        if (ad.impressions <= 0) removeAd(ad)
    }

    val teamKeywords: List<String>
        get() {
        // Holds the league short name and the sport name, then the name and location of each
        // favorite found in teamsById, then the football terms. Unknown ids are skipped, and
        // duplicates are kept.
        val keywords: MutableList<String> = mutableListOf(Sports.instance.league.shortName, Sports.instance.sportName)
        val ids = TeamFavorites.teamIds
        for (id in ids) {
            val team = Sports.instance.teamsById.get(id)
            if (team != null) {
                keywords.add(team.name)
                keywords.add(team.location)
            }
        }
        keywords.addAll(footballKeywords)
        return keywords
    }

    fun onAdLoadTimeout(adLoadTimeout: () -> Unit) : Job {
        // After 8000 ms the callback runs on the main thread unless the caller cancels the
        // returned Job first.
        return GlobalScope.launch {
            delay(8000)
            withContext(Dispatchers.Main) {
                Log.e("AdController", "onAdLoadTimeout")
                adLoadTimeout()
            }
        }
    }

}
