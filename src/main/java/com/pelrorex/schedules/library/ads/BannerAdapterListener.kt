/*
 * Told whether a banner adapter finished loading or failed.
 */
package com.pelrorex.schedules.library.ads

interface BannerAdapterListener {

    fun onAdapterLoaded(adapter: BannerAdAdapter)
    fun onAdapterFailed(adapter: BannerAdAdapter)

}
