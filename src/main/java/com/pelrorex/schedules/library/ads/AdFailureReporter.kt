/*
 * Logs a failed native load under the caller's tag, then passes the failed adapter on to the
 * listener. The extension function makes the adapter it is called on the logged source.
 */
package com.pelrorex.schedules.library.ads

import android.util.Log

/**
 * Reports a failed native load of an adapter to its listener.
 */
object AdFailureReporter {
    fun report(source: NativeAdAdapter, listener: NativeAdListener, adapter: NativeAdAdapter,
               tag: String, error: Any? = null) {
        // error is only logged; when it is null the message shows "null".
        Log.w(tag, "onNativeAdsFailed, source=${source.getAd()}, error=$error")
        listener.onNativeAdsFailed(adapter)
    }
}

fun NativeAdAdapter.reportFailure(listener: NativeAdListener, adapter: NativeAdAdapter, tag: String,
                                  error: Any? = null) {
    AdFailureReporter.report(this, listener, adapter, tag, error)
}
