/*
 * Checks a StateBroadcaster from end to end under Robolectric. A small subclass turns each
 * received intent into a string for its listeners, and the test follows one broadcast from
 * registering the receiver to delivering it to a listener.
 */
package app.split.state

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.google.android.play.core.internal.b_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StateBroadcasterTest {

    /**
     * Test subclass: it passes on the "state" extra of each intent, and addListener adds to the
     * listeners collection directly.
     */
    private class ProgressBroadcaster(context: Context) :
        StateBroadcaster<String>(b_2(), IntentFilter(ACTION), context) {

        fun addListener(listener: StateListener<String>) {
            listeners.add(listener)
        }

        override fun handleIntent(context: Context, intent: Intent) {
            notifyListeners(intent.getStringExtra("state"))
        }
    }

    @Test
    fun registersItsReceiverWhileListeningAndPassesABroadcastToItsListeners() {
        val context = RuntimeEnvironment.getApplication()
        val broadcaster = ProgressBroadcaster(context)
        val heard = mutableListOf<String>()
        broadcaster.addListener { heard += it }
        assertFalse(broadcaster.isListening)

        // Listening has to be switched on before the broadcast is sent, because only then is the
        // receiver for ACTION registered, as the shadow's receiver list confirms.
        broadcaster.setListening(true)
        assertTrue(broadcaster.isListening)
        assertTrue(shadowOf(context).registeredReceivers.any { it.intentFilter.hasAction(ACTION) })

        context.sendBroadcast(Intent(ACTION).putExtra("state", "installed"))
        // Robolectric delivers the broadcast through the main looper, so the looper is idled
        // before the check. Without this, heard would still be empty.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("installed"), heard)
    }

    private companion object {
        /**
         * Used for both the filter and the sent intent, so the broadcast matches the registered
         * receiver.
         */
        const val ACTION = "app.split.state.test.PROGRESS"
    }
}
