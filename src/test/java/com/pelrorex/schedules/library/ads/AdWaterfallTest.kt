package com.pelrorex.schedules.library.ads

import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Waterfall
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * AdController picks the next banner and native network from Settings.adWaterfalls (the wf of
 * /req/app), counts impressions down and skips every fifth refill of a queue.
 */
@RunWith(RobolectricTestRunner::class)
class AdWaterfallTest {

    /**
     * AdController keeps its own queues, so clearing Settings is followed by onWaterfallsUpdated.
     */
    @After
    fun resetWaterfalls() {
        Settings.get.adWaterfalls = null
        AdController.onWaterfallsUpdated()
    }

    /**
     * Settings alone changes nothing until onWaterfallsUpdated rebuilds AdController's queues from
     * it.
     */
    private fun useWaterfalls(vararg waterfalls: Waterfall) {
        Settings.get.adWaterfalls = waterfalls.toList()
        AdController.onWaterfallsUpdated()
    }

    @Test
    fun bannersAndNativesComeFromTheWaterfallInOrderUntilTheirImpressionsAreSpent() {
        // Unknown keys are skipped; a key without a count has no cap.
        useWaterfalls(Waterfall(100, listOf("fb:2", "xx:4", "mpn:1", "mp")))

        // Banners: only the banner entries of the waterfall.
        val facebook = AdController.nextBanner()!!
        assertEquals(Banner.Facebook, facebook.network)
        // "fb:2" gives two impressions.
        assertEquals(2, facebook.impressions)
        AdController.consumeAd(facebook)
        // consumeAd counts down the same object nextBanner returned.
        assertEquals(1, facebook.impressions)
        assertEquals(Banner.Facebook, AdController.nextBanner()!!.network)
        AdController.consumeAd(facebook)
        // Spent: it leaves both queues.
        val mopub = AdController.nextBanner()!!
        assertEquals(Banner.MoPub, mopub.network)
        // "mp" has no count, so it has Int.MAX_VALUE impressions.
        assertEquals(Int.MAX_VALUE, mopub.impressions)

        // Natives: the whole waterfall, banners included, without the spent Facebook banner.
        val native = AdController.nextNative()
        assertTrue(native is NativeAd)
        assertEquals(Native.MoPub, (native as NativeAd).type)
        AdController.consumeAd(native)
        // With the MoPub native spent, the MoPub banner is the next native.
        assertEquals(BannerAd(Banner.MoPub), AdController.nextNative())
    }

    @Test
    fun theWaterfallIsChosenByItsPercent() {
        // Draws run from 1 to 100, so a 0 % waterfall is never chosen and a 100 % one always is.
        repeat(5) {
            // Set again each turn so every turn is a fresh draw between the two waterfalls.
            useWaterfalls(Waterfall(0, listOf("az")), Waterfall(100, listOf("pm", "amn")))
            assertEquals(Banner.PubMatic, AdController.nextBanner()!!.network)
            assertEquals(Banner.PubMatic, AdController.nextNative()!!.network)
        }
        // Without waterfalls the default list starts with AdMob.
        Settings.get.adWaterfalls = null
        AdController.onWaterfallsUpdated()
        assertEquals(Banner.AdMob, AdController.nextBanner()!!.network)
    }

    @Test
    fun everyFifthRefillOfAQueueGivesNoAd() {
        // A single banner, so each turn empties the queue.
        useWaterfalls(Waterfall(100, listOf("mp")))
        // Each turn takes the one banner and drops it, so the next call refills the queue.
        val turn = {
            val ad = AdController.nextBanner()
            if (ad != null) AdController.dismissAd(ad)
            ad
        }
        // The refill count is shared by the whole process: find the skipped refill first.
        var skipped = false
        // Six turns are enough to reach the fifth refill from any starting count.
        for (i in 0 until 6) {
            if (turn() == null) {
                skipped = true
                break
            }
        }
        assertTrue(skipped)
        // The skipped refill left the queue filled, so the next turn gives an ad without a refill;
        // then four refills give ads and the fifth gives none.
        repeat(5) { assertNotNull(turn()) }
        // The fifth refill after the skipped one.
        assertNull(turn())
        // That skip left the queue filled again, so this turn needs no refill.
        assertNotNull(turn())
    }
}
