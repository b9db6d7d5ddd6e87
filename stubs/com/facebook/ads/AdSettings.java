// Stand-in for Facebook Audience Network's AdSettings, not the SDK. Only the members the app calls.
package com.facebook.ads;

import android.util.Log;

public class AdSettings {

    private AdSettings() {
    }

    public static void setTestMode(boolean testMode) {
        Log.d("AdSettings", "setTestMode " + testMode);
    }
}
