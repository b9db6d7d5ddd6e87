/*
 * Checks what POBManager.requestBids hands to its ManagerCallback in three cases: an error for a
 * destroyed manager, the parsed bids when the network handler answers, and an error when the send
 * fails. The second test swaps in its own network handler through SdkInstanceProvider, and the
 * handler is set back to null after every test.
 */
package com.pubmatic.sdk.openbid.core

import android.app.Application
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.common.SdkInstanceProvider
import com.pubmatic.sdk.common.network.NetworkHandler
import com.pubmatic.sdk.common.network.NetworkRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class POBManagerTest {

    /**
     * Keeps every callback, so a test can demand exactly one bid map or error with single(), which
     * throws on none or on several.
     */
    private class Recorder : POBManager.ManagerCallback {
        val bids = mutableListOf<Map<String, Bid>>()
        val errors = mutableListOf<POBError>()
        override fun onBidsReceived(adPool: Map<String, Bid>) { bids += adPool }
        override fun onError(error: POBError) { errors += error }
    }

    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * A fresh request with the same two ids for each test.
     */
    private fun request() = POBRequest("156276", 1165)

    @After
    fun restoreNetwork() {
        SdkInstanceProvider.setNetworkHandler(null)
    }

    @Test
    fun requestBidsReportsTheErrorOfAnInvalidRequest() {
        val manager = POBManager(request(), context)
        // Destroying first is what leaves the manager with a request that requestBids rejects.
        manager.destroy()
        val recorder = Recorder()
        manager.setListener(recorder)

        manager.requestBids()

        assertEquals(1001, recorder.errors.single().errorCode)
        assertEquals("Provided instance of POBRequest is invalid.", recorder.errors.single().errorMessage)
        assertTrue(recorder.bids.isEmpty())
    }

    @Test
    fun requestBidsPassesTheRequestManagersResultToTheListener() {
        val sent = mutableListOf<NetworkRequest>()
        // The handler answers inside sendRequest, so the listener is called before requestBids
        // returns and the assertions need no waiting.
        SdkInstanceProvider.setNetworkHandler(object : NetworkHandler() {
            override fun sendRequest(request: NetworkRequest, listener: NetworkListener) {
                sent += request
                listener.onSuccess("""{"seatbid":[{"bid":[{"id":"b1","impid":"1","price":1.25,"adm":"<b>ad</b>","w":320,"h":50}]}]}""")
            }
        })
        val manager = POBManager(request(), context)
        val recorder = Recorder()
        manager.setListener(recorder)

        manager.requestBids()

        // The single request also proves that exactly one send was made.
        assertTrue(sent.single().url.startsWith("https://ow.pubmatic.com/openrtb/2.5?"))
        // single() serves as the assertion: it throws unless exactly one bid map arrived.
        recorder.bids.single()
        assertTrue(recorder.errors.isEmpty())
    }

    @Test
    fun requestBidsPassesAFailedSendAsAnError() {
        // The default network handler sends nothing off this machine, so the send fails.
        val manager = POBManager(request(), context)
        val recorder = Recorder()
        manager.setListener(recorder)

        manager.requestBids()

        // Exactly one error must arrive for the failed send.
        recorder.errors.single()
        assertTrue(recorder.bids.isEmpty())
    }
}
