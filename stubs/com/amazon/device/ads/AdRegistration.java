// Stand-in for Amazon Mobile Ads (com.amazon.device.ads), not the SDK: the registry serves none.
// Only the members the app calls. No network: every AdLayout load answers on the main thread.
// Test switch: set AdRegistration.noFill = true to make every AdLayout load answer
// onAdFailedToLoad(ad, error "No fill") instead of onAdLoaded.
package com.amazon.device.ads;

import android.util.Log;

public class AdRegistration {

    /** When true, loads answer "no fill" (a switch for tests; not part of the SDK). */
    public static boolean noFill = false;

    private AdRegistration() {
    }

    /**
     * Only logs here; the SDK registers the key for its ad requests.
     */
    public static void setAppKey(String appKey) {
        Log.d("AdRegistration", "setAppKey " + appKey);
    }

    public static void enableTesting(boolean enable) {
        Log.d("AdRegistration", "enableTesting " + enable);
    }
}
