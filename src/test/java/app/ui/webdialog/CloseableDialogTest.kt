/*
 * Shows a CloseableDialog that wraps a WebView in a real activity, then checks that its close
 * button both dismisses the dialog and reports the close.
 */
package app.ui.webdialog

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloseableDialogTest {

    @Test
    fun closeButtonDismissesTheDialogAndTellsTheListenerOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = WebView(activity)
        var closes = 0
        // The lambda counts calls, so a listener that fired twice would fail the check for exactly
        // one.
        val dialog = CloseableDialog(activity, webView) { closes++ }
        dialog.show()
        assertTrue(dialog.isShowing)
        assertSame(webView, dialog.content)

        dialog.closeButton.performClick()
        // Idling the main looper runs any work the click posted before the dialog's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(dialog.isShowing)
        assertEquals(1, closes)
    }
}
