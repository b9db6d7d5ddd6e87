// Stand-in for Google Mobile Ads (play-services-ads), not the SDK.
// A registry serves play-services-ads, but the ad networks behind it are not here and not rebuilt; nothing reaches off the machine.
// Only the members the app calls. No network: every load answers on the main thread with a placeholder.
// Test switch: set MobileAds.noFill = true to make every AdView and AdLoader load answer
// onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) instead of loading a placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    /** When true, loads answer "no fill" (a switch for tests; not part of the SDK). */
    public static boolean noFill = false;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.d("MobileAds", "initialize " + applicationCode);
    }
}
