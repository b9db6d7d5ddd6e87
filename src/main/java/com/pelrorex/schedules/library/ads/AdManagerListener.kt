/*
 * Receives notice when an ad is displayed or no ad is available.
 */
package com.pelrorex.schedules.library.ads

interface AdManagerListener {
    fun onAdNotAvailable()
    fun onAdDisplayed()
}
