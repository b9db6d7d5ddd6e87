package com.pelrorex.schedules.library.network.responses

import com.squareup.moshi.JsonClass

/**
 * A response that carries only team records ("rs", "sr") besides status and server time.
 */
@JsonClass(generateAdapter = true)
class RecordsResponse : AbstractRecordsResponse()
