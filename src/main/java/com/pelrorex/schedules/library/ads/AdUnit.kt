package com.pelrorex.schedules.library.ads

/**
 * An ad network entry of a waterfall; the key is how the waterfall strings ("key" or
 * "key:impressions") name it.
 */
interface AdUnit {
    /**
     * Must not equal a key of any other AdUnit; see Native.
     */
    fun getKey(): String
}
