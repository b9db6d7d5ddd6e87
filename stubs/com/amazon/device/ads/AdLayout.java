// Stand-in for Amazon Mobile Ads' AdLayout, not the SDK. Only the members the app calls.
// loadAd answers on the main thread: a placeholder (a solid orange box naming the network) and onAdLoaded,
// or onAdFailedToLoad(this, error "No fill") while AdRegistration.noFill is set.
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdLayout extends FrameLayout implements Ad {

    private final AdSize adSize;
    private AdListener listener;
    private boolean autoShow;
    private boolean destroyed;

    public AdLayout(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public AdListener getListener() {
        return listener;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void enableAutoShow() {
        autoShow = true;
    }

    /**
     * The targeting options are ignored here; the SDK sends them with its ad request.
     */
    public boolean loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            AdListener adListener = listener;
            if (AdRegistration.noFill) {
                if (adListener != null) adListener.onAdFailedToLoad(this, new AdError("No fill"));
                return;
            }
            TextView placeholder = new TextView(getContext());
            placeholder.setBackgroundColor(Color.rgb(0xEF, 0x6C, 0x00));
            placeholder.setTextColor(Color.WHITE);
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setText("Amazon ad");
            int height = adSize.getHeight() == 0 ? LayoutParams.MATCH_PARENT
                    : (int) (adSize.getHeight() * getResources().getDisplayMetrics().density);
            removeAllViews();
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            if (adListener != null) adListener.onAdLoaded(this, new AdProperties());
        });
        return true;
    }

    /** Any thread may call it (the app's ad timers do): the views are cleared on the main thread. */
    public void destroy() {
        destroyed = true;
        new Handler(Looper.getMainLooper()).post(this::removeAllViews);
    }
}
