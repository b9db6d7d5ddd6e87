/*
 * Shared base for responses: Moshi fills these fields from short JSON keys, and absent keys leave
 * them null or empty.
 */
package com.pelrorex.schedules.library.network.responses

import com.squareup.moshi.Json

abstract class AbstractRecordsResponse {
    @Json(name = "rs") var records: Map<Int, String>? = null
    @Json(name = "sr") var seriesRecords: Map<Int, Map<String, String>>? = null
    @Json(name = "status") var status = ""
    @Json(name = "dt") var serverTime = ""

}
