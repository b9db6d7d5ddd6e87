// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): events are
// recorded to android.util.Log (tag "FirebaseAnalytics") instead of being sent.
// A registry serves firebase-analytics, but the analytics service behind it is not here and not rebuilt; nothing reaches off the machine.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + (params != null ? " " + params : ""));
    }
}
