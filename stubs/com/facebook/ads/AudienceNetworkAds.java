// Stand-in for Facebook Audience Network (audience-network-sdk), not the SDK: the registry serves none.
// Only the members the app calls. No network: every load answers on the main thread with a placeholder.
// Test switch: set AudienceNetworkAds.noFill = true to make every AdView and NativeBannerAd load answer
// onError(ad, AdError.NO_FILL) instead of onAdLoaded.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {

    /** When true, loads answer "no fill" (a switch for tests; not part of the SDK). */
    public static boolean noFill = false;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        Log.d("AudienceNetworkAds", "initialize");
    }

    /** The stand-in runs no ad process of its own. */
    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
