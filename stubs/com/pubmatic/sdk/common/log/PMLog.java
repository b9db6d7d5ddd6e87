// Stand-in for the PubMatic SDK's logger, not the SDK: formats the message with its arguments and
// writes it to the Android log.
package com.pubmatic.sdk.common.log;

import android.util.Log;

import java.util.Locale;

public final class PMLog {
    private PMLog() {
    }

    public static void debug(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void warn(String tag, String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(Locale.US, message, args);
    }
}
