package com.pelrorex.schedules.library.ads

import android.content.Context
import android.view.View
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Interface for communicating with ad networks that provide native ads
 */
interface NativeAdAdapter : AdAdapter {
    /**
     * Shared flag for whether a load is in progress, readable across threads.
     */
    val loadingFlag: AtomicBoolean

    fun loadAd(context: Context, adapterAdListener: NativeAdListener)
    /**
     * position is the list position where the ad is shown.
     */
    fun bindView(convertView: View, position: Int)
}
