/*
 * Drives an HtmlRenderer through one render and one link tap under Robolectric. The snippet is
 * wrapped in a page and loaded with a base URL, and the web view client passes a link to the
 * listener only after the view has been touched.
 */
package app.ui.webdialog

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import com.pubmatic.sdk.common.POBError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.pubmatic.sdk.common.k.a as RendererCallbacks

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HtmlRendererTest {

    /**
     * Listener that ignores every callback except the one taking a URL string, which it records so
     * the test can see which links were passed on.
     */
    private class Recorder : RendererCallbacks {
        val clickedUrls = mutableListOf<String>()
        override fun a(view: WebView) {}
        override fun a(error: POBError) {}
        override fun a(url: String) { clickedUrls += url }
        override fun a() {}
        override fun b() {}
        override fun c() {}
    }

    @Test
    fun renderLoadsTheWrappedHtmlAndATouchedLinkReachesTheListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val renderer = HtmlRenderer(activity)
        val recorder = Recorder()
        renderer.setListener(recorder)
        // Puts the web view in the activity's layout and idles the looper, so the view is attached
        // before render and the touch run.
        activity.setContentView(renderer.webView)
        shadowOf(Looper.getMainLooper()).idle()

        renderer.render("<a href=\"https://example.com/offer\">Offer</a>", "https://example.com/")

        val webView = shadowOf(renderer.webView)
        val loaded = webView.lastLoadDataWithBaseURL
        assertEquals("https://example.com/", loaded.baseUrl)
        assertEquals("text/html", loaded.mimeType)
        // The page starts with a viewport tag that turns off user scaling, and the snippet sits
        // inside a centred div.
        assertTrue(loaded.data.startsWith("<html><head><meta name=\"viewport\" content=\"user-scalable=0\"/>"))
        assertTrue(loaded.data.contains("<div align=\"center\"><a href=\"https://example.com/offer\">Offer</a></div>"))

        // A link the page opens without a touch stays in the web view.
        val client = webView.webViewClient
        // With no touch yet, the client returns false, so the web view loads the URL itself and
        // nothing reaches the listener.
        assertEquals(false, client.shouldOverrideUrlLoading(renderer.webView, "https://example.com/redirect"))

        val now = SystemClock.uptimeMillis()
        // A single ACTION_DOWN event is enough to mark the next link load as a click.
        renderer.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // The client now returns true, taking the load away from the web view, and hands the URL
        // to the recorder.
        assertTrue(client.shouldOverrideUrlLoading(renderer.webView, "https://example.com/offer"))

        // Exactly one URL was recorded, so the earlier untouched load was never reported.
        assertEquals(listOf("https://example.com/offer"), recorder.clickedUrls)
    }
}
