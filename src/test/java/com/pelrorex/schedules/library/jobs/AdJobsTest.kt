package com.pelrorex.schedules.library.jobs

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.recyclerview.widget.RecyclerView
import com.amazon.device.ads.AdRegistration
import com.google.android.material.navigation.NavigationView
import com.google.android.gms.ads.MobileAds
import com.mopub.common.MoPub
import com.pelrorex.schedules.library.ads.AdController
import com.pelrorex.schedules.library.ads.Banner
import com.pelrorex.schedules.library.ads.BannerAd
import com.pelrorex.schedules.library.ads.Native
import com.pelrorex.schedules.library.ads.NativeAd
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.peristence.GdprConsentManager
import com.pelrorex.schedules.library.ui.ScreenData
import com.pelrorex.schedules.library.ui.ScreenData.close
import com.pelrorex.schedules.library.ui.ScreenData.fragment
import com.pelrorex.schedules.library.ui.ScreenData.open
import com.pelrorex.schedules.library.ui.ScreenData.runUntil
import com.pelrorex.schedules.library.ui.ScreenData.shows
import com.pelrorex.schedules.library.ui.ScreenData.views
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import com.pelrorex.schedules.library.ui.activities.TeamActivity
import com.pelrorex.schedules.library.ui.fragments.GameListFragment
import com.pelrorex.schedules.library.ui.fragments.StandingsFragment
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.ui.views.ad.AdMobNativeAdView
import com.pelrorex.schedules.library.ui.views.ad.FacebookNativeAdView
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import leagueapi.LeagueApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The banner waterfall on a screen with a banner, the native rows of the game list and the
 * consent asked at the splash, on the ad-network stand-ins and the real MoPub SDK.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ScreenData.PHONE)
class AdJobsTest {

    @Before
    fun setUp() {
        // Loads the app data before each test. useWaterfall loads again after changing the
        // server's values.
        ScreenData.load()
        // Installed from Google Play, as users have it (the Facebook adapter checks the installer).
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        @Suppress("DEPRECATION")
        app.packageManager.setInstallerPackageName(app.packageName, "com.android.vending")
    }

    @After
    fun tearDown() {
        // The no-fill switches and server values are process-wide, so each is reset for the tests
        // after these.
        MobileAds.noFill = false
        AdRegistration.noFill = false
        LeagueApiServer.setAppValue("wf", null)
        LeagueApiServer.setAppValue("ak", null)
        Settings.get.adWaterfalls = null
        Settings.get.adKeys = null
        // Saved, so the stored settings hold the cleared values too.
        Settings.save()
        // Rebuilds AdController's queues from the cleared settings.
        AdController.onWaterfallsUpdated()
        resetMoPubConsent()
        ScreenData.finish()
    }

    /** Leaves MoPub's consent state as the SDK starts with it, for the tests after these. */
    private fun resetMoPubConsent() {
        // Without a manager the SDK was not initialized and there is no state to reset.
        val manager = MoPub.getPersonalInformationManager() ?: return
        // The private fields are set by reflection. A renamed field in the SDK throws
        // NoSuchFieldException here.
        val dataField = manager.javaClass.getDeclaredField("mPersonalInfoData").apply { isAccessible = true }
        val data = dataField.get(manager)
        fun set(name: String, value: Any?) =
            data.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(data, value)
        set("mForceGdprApplies", false)
        set("mGdprApplies", null)
        set("mConsentStatus", com.mopub.common.privacy.ConsentStatus.UNKNOWN)
    }

    /** The stand-in's app update sends this waterfall (wf), and the app fetches it. */
    private fun useWaterfall(vararg ads: String) {
        // The only waterfall, at 100 %, so every draw picks it.
        LeagueApiServer.setAppValue("wf", mapOf("100" to ads.toList()))
        ScreenData.load()
    }

    /**
     * The team page of ScreenData.BUFFALO, which has a banner.
     */
    private fun teamScreen() = open<TeamActivity> { putExtra(TeamActivity.EXTRA_TEAM_ID, ScreenData.BUFFALO) }

    // ---- job 17: banner waterfall ---------------------------------------------------------------

    @Test
    fun aBannerScreenShowsTheFirstNetworkAndFallsToTheNextOnNoFill() {
        // AdMob for one impression, then Facebook.
        useWaterfall("am:1", "fb")
        val first = teamScreen()
        val banner = first.get().findViewById<BannerAdView>(R.id.bannerAdView)
        assertTrue(runUntil { shows(banner, "Google ad") })
        assertEquals(View.VISIBLE, banner.visibility)
        // Its one impression is spent: AdMob has left the waterfall.
        assertEquals(Banner.Facebook, AdController.nextBanner()!!.network)
        close(first)

        // AdMob has no fill: the same screen falls to Facebook.
        useWaterfall("am", "fb")
        // AdMob now reports no fill for every request until tearDown.
        MobileAds.noFill = true
        val second = teamScreen()
        val banner2 = second.get().findViewById<BannerAdView>(R.id.bannerAdView)
        assertTrue(runUntil { shows(banner2, "Facebook ad") })
        // AdMob's view is not left beside Facebook's.
        assertFalse(shows(banner2, "Google ad"))
        assertEquals(Banner.Facebook, AdController.nextBanner()!!.network)
        close(second)
    }

    @Test
    fun withEveryNetworkEmptyTheBannerEndsOnTheBackFillPage() {
        // bf is the back-fill page. It is reached only after AdMob and Amazon both give no fill.
        useWaterfall("am", "az", "bf")
        MobileAds.noFill = true
        AdRegistration.noFill = true
        val screen = teamScreen()
        val banner = screen.get().findViewById<BannerAdView>(R.id.bannerAdView)
        assertTrue(runUntil { views(banner).any { it is WebView } })
        val page = views(banner).filterIsInstance<WebView>().first()
        val url = shadowOf(page).lastLoadedUrl
        // Only the host, path and st parameter of the page's URL are checked.
        assertTrue(url, url.startsWith("https://www.banner-host.example/ad.php?l="))
        assertTrue(url, url.contains("&st=google&t="))
        close(screen)
    }

    @Test
    fun aNetworkThatDoesNotAnswerIn8SecondsGivesWayToTheNext() {
        // The back-fill page never reports its end under Robolectric, so its load times out.
        useWaterfall("bf", "am")
        // Taken before the screen opens, so the measured wait is at most the real one.
        val opened = System.currentTimeMillis()
        val screen = teamScreen()
        val banner = screen.get().findViewById<BannerAdView>(R.id.bannerAdView)
        assertTrue(runUntil { views(banner).any { it is WebView } })
        // Up to 20 s, enough for the 8 s timeout and the AdMob load after it.
        assertTrue(runUntil(20) { shows(banner, "Google ad") })
        // The timeout's clock started after the screen opened.
        assertTrue(System.currentTimeMillis() - opened >= 8000)
        // AdMob, having shown, is still first in the queue.
        assertEquals(Banner.AdMob, AdController.nextBanner()!!.network)
        close(screen)
    }

    /** A team page whose banner shows back-fill pages only: the page shown, its banner, the screen. */
    private fun backFillPage(): Triple<WebView, BannerAdView, ActivityController<TeamActivity>> {
        // Only bf, so every refill gives another back-fill page.
        useWaterfall("bf")
        val screen = teamScreen()
        val banner = screen.get().findViewById<BannerAdView>(R.id.bannerAdView)
        assertTrue(runUntil { views(banner).any { it is WebView } })
        return Triple(views(banner).filterIsInstance<WebView>().first(), banner, screen)
    }

    @Test
    fun aBackFillPageThatFailsToLoadIsReplacedAtOnce() {
        // Offline: the page's load fails, then it finishes; the next page comes well before the 8 s
        // timeout.
        val (page, banner, screen) = backFillPage()
        val client = shadowOf(page).webViewClient
        @Suppress("DEPRECATION")
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", shadowOf(page).lastLoadedUrl)
        client.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        // 4 s is half the 8 s timeout, so the new page can only have come from the failure.
        assertTrue(runUntil(4) { views(banner).any { it is WebView && it !== page } })
        close(screen)
    }

    @Test
    fun aBackFillLinkThatNoAppOpensOnlyFailsTheBanner() {
        val (page, banner, screen) = backFillPage()
        // No app here handles the page's link.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true)
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://www.banner-host.example/offer")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // True means the WebView does not load the link itself.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, link))
        // The banner moves on to a new page instead of the failed start escaping.
        assertTrue(runUntil(4) { views(banner).any { it is WebView && it !== page } })
        close(screen)
    }

    @Test
    fun bannerKeysComeFromTheAppUpdateElseFromTheResources() {
        useWaterfall("fb")
        val screen = teamScreen()
        val banner = screen.get().findViewById<BannerAdView>(R.id.bannerAdView)
        assertTrue(runUntil { shows(banner, "Facebook ad") })
        // With no ak, the banner key comes from the resource string.
        assertTrue(shows(banner, screen.get().getString(R.string.key_facebook_banner)))
        close(screen)

        // ak gives Facebook a banner key b, fetched by the load below.
        LeagueApiServer.setAppValue("ak", mapOf("fb" to mapOf("b" to "fb-banner-from-server")))
        ScreenData.load()
        val again = teamScreen()
        val banner2 = again.get().findViewById<BannerAdView>(R.id.bannerAdView)
        assertTrue(runUntil { shows(banner2, "Facebook ad", "fb-banner-from-server") })
        close(again)
    }

    // ---- job 18: native ads in the game list ----------------------------------------------------

    private fun rowTypes(list: RecyclerView): List<Int> =
        (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }

    @Test
    fun theGameListShowsNativeRowsAfterTheSecondGameAndEverySeventhRow() {
        useWaterfall("amn")
        val main = JobScreens.openMain()
        val list = JobScreens.gameList(main.get())!!
        val adType = GameListFragment.Types.AdMob.ordinal
        assertTrue(runUntil { rowTypes(list).contains(adType) })

        val types = rowTypes(list)
        val ads = types.indices.filter { types[it] == adType }
        // The index of the second Game row.
        val secondGame = types.indices.filter { types[it] == GameListFragment.Types.Game.ordinal }[1]
        // After the second game, then after every seventh content row.
        val expected = generateSequence(secondGame + 1) { it + 8 }.takeWhile { it < types.size }.toList()
        assertEquals(expected, ads)

        // The rows are drawn by AdMob's native view, with the stand-in's ad in them.
        assertTrue(runUntil { views(list).filterIsInstance<AdMobNativeAdView>().any { shows(it) } })
        val row = views(list).filterIsInstance<AdMobNativeAdView>().first()
        // The title is filled from the ad, not left blank.
        assertTrue(row.findViewById<android.widget.TextView>(R.id.titleView).text.isNotBlank())
        // The native ad is shown instead of the banner.
        assertEquals(View.GONE, main.get().findViewById<View>(R.id.bannerAdView).visibility)
        close(main)
    }

    @Test
    fun withAdMobNativesEmptyTheGameListFallsToFacebooksNativeRows() {
        useWaterfall("amn", "fbn")
        MobileAds.noFill = true
        val main = JobScreens.openMain()
        val list = JobScreens.gameList(main.get())!!
        assertTrue(runUntil { rowTypes(list).contains(GameListFragment.Types.Facebook.ordinal) })
        // No AdMob rows remain once AdMob gives no fill.
        assertFalse(rowTypes(list).contains(GameListFragment.Types.AdMob.ordinal))
        assertTrue(runUntil { views(list).filterIsInstance<FacebookNativeAdView>().isNotEmpty() })
        // Facebook's native is now first in the native queue.
        val next = AdController.nextNative()
        assertTrue(next is NativeAd && next.type == Native.Facebook)
        close(main)
    }

    @Test
    fun aBannerEntryOfTheWaterfallFillsTheGameListsBannerWithoutNativeRows() {
        // The first entry is a banner, so the slot takes the banner and the list gets no native
        // rows.
        useWaterfall("am", "amn")
        val main = JobScreens.openMain()
        val banner = main.get().findViewById<BannerAdView>(R.id.bannerAdView)
        assertTrue(runUntil { shows(banner, "Google ad") })
        val list = JobScreens.gameList(main.get())!!
        assertFalse(rowTypes(list).contains(GameListFragment.Types.AdMob.ordinal))
        // The AdMob banner also heads the native queue, which takes the whole waterfall.
        assertEquals(BannerAd(Banner.AdMob), AdController.nextNative())
        close(main)
    }

    @Test
    fun theBannerRefreshesAfter45SecondsAndTheNativeRowsReloadAfter58AndAHalf() {
        // The game list's slot shows a banner or native rows, never both at once, so the native
        // rows are watched there and a banner on the Standings screen of a second main screen. Each
        // first ad has one impression, so a reload shows the next network.
        useWaterfall("amn:1", "fbn", "fb:1", "az")
        fun drawer(main: MainActivity, id: Int) =
            main.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(id, 0)
        // Each timer starts after its screen opens, so each reload comes at least its period later.
        val mainOpened = System.currentTimeMillis()
        val main = JobScreens.openMain()
        val list = JobScreens.gameList(main.get())!!
        assertTrue(runUntil { views(list).filterIsInstance<AdMobNativeAdView>().any { shows(it) } })
        val second = JobScreens.openMain()
        // Taken before Standings opens, since its banner timer starts then.
        val standingsOpened = System.currentTimeMillis()
        drawer(second.get(), R.id.drawer_standings)
        assertTrue(runUntil { fragment<StandingsFragment>(second.get())?.view != null })
        val banner = fragment<StandingsFragment>(second.get())!!.requireView().findViewById<BannerAdView>(R.id.bannerAdView)
        assertTrue(runUntil { shows(banner, "Facebook ad") })

        var bannerRefreshed = 0L
        var nativeReloaded = 0L
        // Up to 75 s, beyond the 58.5 s reload plus load time.
        assertTrue(runUntil(75) {
            // Each time is taken when its change is first seen. The wait ends only once both are
            // seen.
            if (bannerRefreshed == 0L && shows(banner, "Amazon ad")) bannerRefreshed = System.currentTimeMillis()
            if (nativeReloaded == 0L && views(list).any { it is FacebookNativeAdView }) nativeReloaded = System.currentTimeMillis()
            bannerRefreshed > 0 && nativeReloaded > 0
        })
        // The banner refresh period is 45 s.
        assertTrue(bannerRefreshed - standingsOpened >= 45_000)
        // The native reload period is 58.5 s.
        assertTrue(nativeReloaded - mainOpened >= 58_500)
        assertFalse(shows(banner, "Facebook ad"))
        assertFalse(rowTypes(list).contains(GameListFragment.Types.AdMob.ordinal))
        assertTrue(rowTypes(list).contains(GameListFragment.Types.Facebook.ordinal))

        // The refresh tore the Facebook banner down; the window still lays out, so the next screen
        // opened in it comes up with a size.
        drawer(second.get(), R.id.drawer_games)
        // A positive size shows the window still lays out after the banner teardown.
        assertTrue(runUntil { JobScreens.gameList(second.get())?.let { it.width > 0 && it.height > 0 } == true })
        close(second)
        close(main)
    }

    // ---- job 19: consent ------------------------------------------------------------------------

    private fun splashStarts(): List<Intent> {
        val splash = open<SplashActivity>()
        // Up to 30 s for the splash to start its next screen.
        assertTrue(runUntil(30) { shadowOf(splash.get()).peekNextStartedActivity() != null })
        // Drains every intent the splash started, so a consent dialog's start would be listed too.
        val started = generateSequence { shadowOf(splash.get()).nextStartedActivity }.toList()
        close(splash)
        return started
    }

    private fun consentRowShown(): Boolean {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("showSettings", true)
        // showSettings opens the settings view, which holds the consent row.
        val main = org.robolectric.Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Idled so posted work sets the row's visibility before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val shown = main.get().findViewById<View>(R.id.gdprRow).visibility == View.VISIBLE
        close(main)
        return shown
    }

    @Test
    fun consentIsAskedAndHonouredOnlyWhereMoPubSaysGdprApplies() {
        useWaterfall("am")
        // The app initialized the real MoPub SDK, which has its personal information manager.
        val manager = MoPub.getPersonalInformationManager()
        assertNotNull(manager)

        // Under Robolectric MoPub's sync gets no answer, so GDPR does not apply: the splash goes
        // straight to the main screen, Settings has no consent row, AdMob's request has no npa.
        assertFalse(manager!!.gdprApplies() == true)
        val started = splashStarts()
        assertEquals(listOf(MainActivity::class.java.name), started.map { it.component!!.className })
        assertFalse(consentRowShown())
        assertTrue(GdprConsentManager.canCollectInfo())
        assertFalse(adMobBannerIsNonPersonalized())

        // Where MoPub says GDPR applies and consent is unknown, the splash asks for the dialog and
        // the main screen still starts at once; MoPub cannot load its dialog here, so none shows.
        manager.forceGdprApplies()
        assertTrue(manager.shouldShowConsentDialog())
        val startedInEu = splashStarts()
        // Only the first started screen is checked, since a consent request may follow it.
        assertEquals(MainActivity::class.java.name, startedInEu.first().component!!.className)
        assertTrue(consentRowShown())

        // A refused consent reaches AdMob's request as npa=1.
        manager.revokeConsent()
        // GdprConsentManager reads MoPub's consent state, so revoking it there is enough.
        assertTrue(GdprConsentManager.isConsentDenied())
        assertFalse(GdprConsentManager.canCollectInfo())
        assertTrue(adMobBannerIsNonPersonalized())
    }

    /** Whether the AdMob banner of a team page is a non-personalized ad (its request carried npa=1). */
    private fun adMobBannerIsNonPersonalized(): Boolean {
        val screen = teamScreen()
        val banner = screen.get().findViewById<BannerAdView>(R.id.bannerAdView)
        assertTrue(runUntil { shows(banner, "Google ad") })
        // The AdMob view shows "non-personalized" only when its request carried npa=1.
        val npa = shows(banner, "non-personalized")
        close(screen)
        return npa
    }
}
