// Stand-in for Google Mobile Ads' AdSize, not the SDK. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Anchored adaptive banner: 50dp high on phone widths, 90dp from 728dp wide on. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, width >= 728 ? 90 : 50);
    }

    /** Height in dp. */
    public int getHeight() {
        return height;
    }
}
