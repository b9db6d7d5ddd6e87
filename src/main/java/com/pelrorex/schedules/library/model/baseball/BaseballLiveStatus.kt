/*
 * A baseball live status that adds optional field info, under JSON key "fi", to LiveStatus.
 */
package com.pelrorex.schedules.library.model.baseball

import com.pelrorex.schedules.library.model.LiveStatus
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class BaseballLiveStatus (
  @Json(name = "fi") val fieldInfo: BaseballFieldInfo? = null
) : LiveStatus()
