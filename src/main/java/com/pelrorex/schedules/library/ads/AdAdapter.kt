package com.pelrorex.schedules.library.ads

/**
 * Interface for communicating with ad providers
 */
interface AdAdapter {
    /**
     * Lifecycle calls forwarded from the owning screen.
     */
    fun onResume()
    fun onPause()
    fun onDestroy()
    fun getAd(): Ad
}
