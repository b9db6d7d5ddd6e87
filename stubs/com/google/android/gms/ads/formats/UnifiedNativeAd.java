// Stand-in for Google Mobile Ads' UnifiedNativeAd, not the SDK: a placeholder native ad with plain texts
// and a solid-colour icon, made by the stand-in AdLoader.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    private final int number;

    public UnifiedNativeAd(int number) {
        this.number = number;
    }

    public String getHeadline() {
        return "Google ad " + number;
    }

    public String getBody() {
        return "Placeholder native ad of Google Mobile Ads";
    }

    public String getCallToAction() {
        return "Open";
    }

    public NativeAd.Image getIcon() {
        return new PlaceholderImage(Color.rgb(0x15, 0x65, 0xC0));
    }

    /**
     * Empty here; the SDK releases the ad's resources.
     */
    public void destroy() {
    }

    private static final class PlaceholderImage extends NativeAd.Image {
        private final int color;

        PlaceholderImage(int color) {
            this.color = color;
        }

        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(color);
        }
    }
}
