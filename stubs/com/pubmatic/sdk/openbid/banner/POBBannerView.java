// Stand-in for the PubMatic OpenBid SDK's POBBannerView, not the SDK. Only the members the app calls,
// under the (obfuscated) names the app calls them by: b() loads, a() destroys, and the listener class h
// answers c(view) when an ad is received and a(view, error) when the load fails.
// b() answers on the main thread: a placeholder (a solid purple box naming the network) and c(view).
package com.pubmatic.sdk.openbid.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pubmatic.sdk.common.c_2;
import com.pubmatic.sdk.common.POBError;

public class POBBannerView extends FrameLayout {

    /** Banner listener; every callback does nothing unless overridden. */
    public abstract static class h {
        public void c(POBBannerView view) {
        }

        public void a(POBBannerView view, POBError error) {
        }
    }

    private final c_2 adSize;
    private h listener;
    private boolean destroyed;

    public POBBannerView(Context context, String publisherId, int profileId, String adUnitId, c_2 adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setListener(h listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void b() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            h bannerListener = listener;
            float density = getResources().getDisplayMetrics().density;
            TextView placeholder = new TextView(getContext());
            placeholder.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
            placeholder.setTextColor(Color.WHITE);
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setText("PubMatic ad");
            removeAllViews();
            addView(placeholder, new LayoutParams((int) (adSize.getAdWidth() * density),
                    (int) (adSize.getAdHeight() * density), Gravity.CENTER));
            if (bannerListener != null) bannerListener.c(this);
        });
    }

    /** Destroys the view. Any thread may call it (the app's ad timers do): it is cleared on the main thread. */
    public void a() {
        destroyed = true;
        new Handler(Looper.getMainLooper()).post(this::removeAllViews);
    }
}
