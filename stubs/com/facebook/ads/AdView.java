// Stand-in for Facebook Audience Network's banner AdView, not the SDK. Only the members the app calls.
// loadAd answers on the main thread: a placeholder (a solid indigo box naming the network and the placement)
// and onAdLoaded.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This stub never calls onError, unlike the SDK, which reports a failed load through it.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            AdListener listener = adListener;
            TextView placeholder = new TextView(getContext());
            placeholder.setBackgroundColor(Color.rgb(0x39, 0x49, 0xAB));
            placeholder.setTextColor(Color.WHITE);
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setText("Facebook ad\n" + placementId);
            removeAllViews();
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (adSize.getHeight() * getResources().getDisplayMetrics().density)));
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    /** Any thread may call it (the app's ad timers do): the views are cleared on the main thread. */
    public void destroy() {
        destroyed = true;
        new Handler(Looper.getMainLooper()).post(this::removeAllViews);
    }
}
