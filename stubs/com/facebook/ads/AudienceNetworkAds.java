// Stand-in for Facebook Audience Network (audience-network-sdk), not the SDK.
// A registry serves audience-network-sdk, but the ad network behind it is not here and not rebuilt; nothing reaches off the machine.
// Only the members the app calls. No network: every load answers on the main thread with a placeholder.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {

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
