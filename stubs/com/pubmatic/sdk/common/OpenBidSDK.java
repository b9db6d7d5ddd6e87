// Stand-in for the PubMatic OpenBid SDK's entry class, not the SDK: the registry serves no PubMatic.
// Only the members the app calls, under the (obfuscated) names the app calls them by:
// a(models.c_2) sets the application info, a(LogLevel) the log level.
package com.pubmatic.sdk.common;

import android.util.Log;

public class OpenBidSDK {

    private static com.pubmatic.sdk.common.models.c_2 applicationInfo;
    private static LogLevel logLevel = LogLevel.Off;

    private OpenBidSDK() {
    }

    public enum LogLevel {
        Info,
        Off
    }

    public static void a(com.pubmatic.sdk.common.models.c_2 applicationInfo) {
        OpenBidSDK.applicationInfo = applicationInfo;
    }

    public static void a(LogLevel level) {
        logLevel = level;
        Log.d("OpenBidSDK", "log level " + level);
    }
}
