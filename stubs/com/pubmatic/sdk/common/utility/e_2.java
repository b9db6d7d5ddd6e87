// Stand-in for the PubMatic SDK's link opener, not the SDK. a(url) hands the link to the app that
// views it (the SDK's in-app browser is not part of the stand-in) and tells the callback d(url)
// that the app is being left, or c(error) when no app can open it. a() lets go of the callback.
package com.pubmatic.sdk.common.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class e_2 {

    /**
     * a(url) / b(url): an in-app browser opened / closed on url; c(error): the link could not be
     * opened; d(url): the app is left to open url.
     */
    public interface b_2 {
        void a(String url);

        void b(String url);

        void c(String error);

        void d(String url);
    }

    private final Context context;
    private b_2 callback;

    public e_2(Context context, b_2 callback) {
        this.context = context;
        this.callback = callback;
    }

    public void a(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.c(url + ": " + e.getMessage());
            }
            return;
        }
        if (callback != null) {
            callback.d(url);
        }
    }

    public void a() {
        callback = null;
    }
}
