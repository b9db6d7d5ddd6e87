// Stand-in for Facebook Audience Network's NativeBannerAd, not the SDK: a placeholder native banner ad
// with plain texts and a solid-colour icon.
// loadAd answers on the main thread: onAdLoaded.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeBannerAd implements Ad {

    private final String placementId;
    private NativeAdListener adListener;
    private boolean loaded;

    public NativeBannerAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAdListener listener = adListener;
            loaded = true;
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdvertiserName() {
        return "Facebook ad";
    }

    public String getAdBodyText() {
        return "Placeholder native banner of Facebook Audience Network";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    /** Fills the icon view with the placeholder icon, a solid indigo square. */
    public void registerViewForInteraction(View view, ImageView iconView) {
        // The view gets no click handling here, unlike the SDK, which registers it for clicks and
        // impressions.
        if (iconView != null) iconView.setImageDrawable(new ColorDrawable(Color.rgb(0x39, 0x49, 0xAB)));
    }

    public void destroy() {
    }
}
