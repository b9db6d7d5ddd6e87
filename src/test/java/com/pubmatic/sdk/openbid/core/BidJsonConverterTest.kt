/*
 * Round-trips one bid: BidJsonConverter writes it to JSON, the JSON is wrapped in a seatbid
 * response and parsed by ResponseParser, and the parsed bid is looked up by the key "320x50",
 * matching the bid's 320 by 50 size.
 */
package com.pubmatic.sdk.openbid.core

import android.app.Application
import com.pubmatic.sdk.openbid.core.response.ResponseParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BidJsonConverterTest {

    @Test
    fun aBidWrittenToJsonReadsBackAsTheSameBid() {
        val json = BidJsonConverter().toJson(BidData(Bid("b1", "imp1", 1.25, "<div>ad</div>", 320, 50)))

        val read = ResponseParser().parse("{\"seatbid\":[{\"bid\":[$json]}]}").getValue("320x50")
        // Comparing the fields as lists makes one failure report all five at once.
        assertEquals(listOf("b1", "imp1", 1.25, 320, 50), listOf(read.id, read.impressionId, read.price, read.width, read.height))
    }
}
