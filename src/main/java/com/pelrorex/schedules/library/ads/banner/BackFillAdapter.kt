package com.pelrorex.schedules.library.ads.banner

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ads.Ad
import com.pelrorex.schedules.library.ads.BannerAdAdapter
import com.pelrorex.schedules.library.ads.BannerAdapterListener
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.pelrorex.schedules.library.utils.Util
import java.util.Locale

class BackFillAdapter(
    private val adSlot : Ad
) : BannerAdAdapter {

    private val tag = "BackFillAdapter"
    private var webView: WebView? = null
    // Set when the ad page fails to load, so its finish is not reported as a loaded ad.
    private var pageFailed = false

    override fun getAd() : Ad  {
        return adSlot
    }

    override fun show(container: BannerAdView, listener : BannerAdapterListener, force : Boolean) {

        val adContext = container.context

        // Constructing a WebView can throw on some devices. The adapter then reports failure and
        // shows nothing.
        val webView : WebView = try {
            WebView(adContext)
        } catch (e: Throwable) {
            Log.e(tag, "requestAndDisplayBannerAd", e)
            listener.onAdapterFailed(this)
            return
        }
        this.webView = webView
        pageFailed = false

        webView.layoutParams = createLayoutParams(container)

        // The WebResourceRequest overloads exist only from API 21, so older devices get a client
        // using the string-URL variants.
        webView.webViewClient = if (Util.isLollipop()) {
            object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // Page completion is treated as a successful load, unless the page failed.
                    if (!pageFailed) listener.onAdapterLoaded(this@BackFillAdapter)
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    // The ad page itself failed to load (e.g. offline): the banner fails.
                    pageFailed = true
                    listener.onAdapterFailed(this@BackFillAdapter)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, request:
                WebResourceRequest?): Boolean {

                    Log.e(tag, "shouldOverrideUrlLoading: ${request?.url}")
                    // Any navigation the page attempts is opened outside the WebView. The banner
                    // is then reported as failed.
                    return openUrl(adContext, request?.url, listener)
                }

                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    handleHttpError(listener, request, errorResponse)
                }
            }
        } else {
            object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    if (!pageFailed) listener.onAdapterLoaded(this@BackFillAdapter)
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    // The ad page itself failed to load (e.g. offline): the banner fails.
                    pageFailed = true
                    listener.onAdapterFailed(this@BackFillAdapter)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // Before API 21 the URL arrives as a string and is parsed as it is.
                    return openUrl(adContext, Uri.parse(url), listener)
                }
            }
        }

        // The view is added before the URL loads, so it occupies its 50dp slot while loading.
        container.addBanner(webView)

        // The query carries the league short name in lowercase, the favorite team key, the app
        // version and the locale.
        val url = "https://www.banner-host.example/ad.php?l=" +
                Sports.instance.league.shortName.lowercase(Locale.getDefault()) +
                "&st=google" +
                "&t=" + Sports.instance.favoriteTeamKey +
                "&v=" + Util.getVersionName() +
                "&lo=" + Util.getLocale()

        webView.loadUrl(url)
    }

    /**
     * Returning true stops the WebView from navigating itself. Failure is reported even when uri
     * is null or nothing could open it.
     */
    private fun openUrl(context: Context, uri: Uri?, listener : BannerAdapterListener): Boolean {
        if (uri != null) {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // startActivity is called with the container's context and no extra intent flags; no
            // app for the link, or a context that is not an activity, only fails the banner.
            try {
                context.startActivity(intent)
            } catch (e: RuntimeException) {
                Log.e(tag, "openUrl: $uri", e)
            }
        }
        listener.onAdapterFailed(this)
        return true
    }

    override fun onDestroy() {
        webView?.destroy()
    }

    /**
     * WebResourceRequest.getUrl and WebResourceResponse exist only from API 21. This is reached
     * only from the Lollipop-or-above client.
     */
    @TargetApi(21)
    private fun handleHttpError(
        listener: BannerAdapterListener,
        request: WebResourceRequest?,
        error: WebResourceResponse?
    ) {
        Log.e(tag, "onReceivedHttpError: ${error?.statusCode} ${error?.reasonPhrase} ${request?.url}")
        val uri = request?.url
        if (uri != null) {
            // Only HTTP errors on the ad page itself fail the banner. Errors on images, scripts or
            // other sub-resources are ignored.
            if (uri.toString().startsWith("https://www.banner-host.example/ad.php")) {
                pageFailed = true
                listener.onAdapterFailed(this)
            }
        }
    }

    /**
     * Every branch produces a full-width, 50dp-high view aligned to the bottom. Containers that
     * are neither LinearLayout nor FrameLayout also receive FrameLayout params.
     */
    private fun createLayoutParams(group : ViewGroup) : ViewGroup.MarginLayoutParams {
        return if (group is LinearLayout) {
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenMetrics.instance.dpToPx(50)).apply {
                gravity = Gravity.BOTTOM
            }
        } else if (group is FrameLayout) {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenMetrics.instance.dpToPx(50)).apply {
                gravity = Gravity.BOTTOM
            }
        } else {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenMetrics.instance.dpToPx(50)).apply {
                gravity = Gravity.BOTTOM
            }
        }
    }

    override fun onResume() {

    }

    override fun onPause() {

    }
}
