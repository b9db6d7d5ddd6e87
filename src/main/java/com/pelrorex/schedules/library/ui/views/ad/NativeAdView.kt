/*
 * Fills one ad layout, found through ViewIds, from either a Mobfox native ad or a MoPub static
 * native ad. Each bind first calls setCtaMode(true) to reset visibility and clear the root click
 * listener. It then copies texts and images into the views. A bind returns true when every step
 * succeeds, and false after logging any exception, which may leave the views partly filled. Mobfox
 * clicks are passed to the SDK's CTA handler. The MoPub path stores the click destination in link
 * and wires the privacy icon to open its URL.
 */
package com.pelrorex.schedules.library.ui.views.ad

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.mobfox.android.MobfoxSDK
import com.mobfox.android.MobfoxSDK.MFXNative
import com.mopub.nativeads.StaticNativeAd
import com.pelrorex.schedules.library.ViewIds
import com.squareup.picasso.Picasso

class NativeAdView : FrameLayout {

    /**
     * Click destination of the last bound MoPub ad; binding a Mobfox ad does not change it.
     */
    var link: String? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Always hides the ad-choices views and the CTA button, and shows the CTA text view. ctaMode
     * only swaps between the main container and the main image; both binds pass true.
     */
    private fun setCtaMode(ctaMode: Boolean) {
        findViewById<View>(ViewIds.adChoicesLayout).visibility = View.GONE
        findViewById<View>(ViewIds.adChoicesView).visibility = View.GONE
        findViewById<View>(ViewIds.ctaButtonView).visibility = View.GONE

        findViewById<View>(ViewIds.ctaView).visibility = View.VISIBLE
        findViewById<View>(ViewIds.mainViewContainer).visibility = if (ctaMode) View.GONE else View.VISIBLE
        findViewById<View>(ViewIds.mainImageView).visibility = if (ctaMode) View.VISIBLE else View.GONE
        // Removes any click listener on the ad root, so only child views set up by a bind react to
        // taps.
        setOnClickListener(null)
    }

    fun bindMobfoxAd(ad: MFXNative): Boolean {
        setCtaMode(true)
        try {
            // Text keys missing from the map become empty strings instead of leaving stale text.
            val texts = MobfoxSDK.getNativeTexts(ad)
            findViewById<TextView>(ViewIds.titleView).text = texts["title"] ?: ""
            findViewById<TextView>(ViewIds.bodyView).text = texts["desc"] ?: ""
            findViewById<TextView>(ViewIds.ctaView).text = texts["ctatext"] ?: ""

            val bitmaps = MobfoxSDK.getNativeImageBitmaps(ad)
            // A missing bitmap yields null, which clears the image view.
            findViewById<ImageView>(ViewIds.iconView).setImageBitmap(bitmaps["icon"])
            findViewById<ImageView>(ViewIds.mainImageView).setImageBitmap(bitmaps["main"])

            // The CTA text and the main image both send the user through the Mobfox CTA handler.
            findViewById<TextView>(ViewIds.ctaView).setOnClickListener(CtaClickListener(ad))
            findViewById<ImageView>(ViewIds.mainImageView).setOnClickListener(MainImageClickListener(ad))
            return true
        } catch (e: Exception) {
            Log.e("NativeAdView", "save: ", e)
        }
        return false
    }

    fun bindMopubAd(nativeAd: StaticNativeAd): Boolean {
        setCtaMode(true)
        try {
            findViewById<TextView>(ViewIds.titleView).text = nativeAd.title
            findViewById<TextView>(ViewIds.bodyView).text = nativeAd.text
            findViewById<TextView>(ViewIds.ctaView).text = nativeAd.callToAction
            // Picasso loads asynchronously. A null URL skips the load and leaves whatever image
            // the view already showed.
            nativeAd.iconImageUrl?.let { Picasso.get().load(it).into(findViewById<ImageView>(ViewIds.iconView)) }
            nativeAd.mainImageUrl?.let { Picasso.get().load(it).into(findViewById<ImageView>(ViewIds.mainImageView)) }
            link = nativeAd.clickDestinationUrl

            // The icon is shown again only when both privacy URLs exist, since setCtaMode hid it.
            if (nativeAd.privacyInformationIconClickThroughUrl != null && nativeAd.privacyInformationIconImageUrl != null) {
                findViewById<ImageView>(ViewIds.adChoicesView).visibility = View.VISIBLE
                Picasso.get().load(nativeAd.privacyInformationIconImageUrl).into(findViewById<ImageView>(ViewIds.adChoicesView))
                // The URI is parsed once at bind time and reused on every click.
                val adChoiceClickThrough = Uri.parse(nativeAd.privacyInformationIconClickThroughUrl)
                findViewById<ImageView>(ViewIds.adChoicesView).setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW, adChoiceClickThrough)
                    context.startActivity(intent)
                }
            } else {
                findViewById<ImageView>(ViewIds.adChoicesView).visibility = View.GONE
            }
            return true
        } catch (e: Exception) {
            Log.e("NativeAdView", "save: ", e)
        }
        return false
    }

    companion object {
        /**
         * Forwards a CTA tap to the Mobfox SDK. Exceptions are logged, not rethrown, so a failing
         * SDK call does not crash the click.
         */
        private class CtaClickListener(private val ad: MFXNative) : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    MobfoxSDK.handleNativeCTA(ad)
                } catch (e: Exception) {
                    Log.e("NativeAdView", "save: ", e)
                }
            }
        }

        /**
         * Same handling as CtaClickListener, attached to the main image instead of the CTA text.
         */
        private class MainImageClickListener(private val ad: MFXNative) : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    MobfoxSDK.handleNativeCTA(ad)
                } catch (e: Exception) {
                    Log.e("NativeAdView", "save: ", e)
                }
            }
        }
    }
}
