// Stand-in for Google Mobile Ads' AdView, not the SDK. Only the members the app calls.
// loadAd answers on the main thread: a placeholder (a solid blue box naming the network, and a non-personalized
// ad where the request carries npa=1) and onAdLoaded,
// or onAdFailedToLoad(ERROR_CODE_NO_FILL) while MobileAds.noFill is set.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * An unset ad size or unit id passes here; the SDK throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            AdListener listener = adListener;
            if (MobileAds.noFill) {
                if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                return;
            }
            TextView placeholder = new TextView(getContext());
            placeholder.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
            placeholder.setTextColor(Color.WHITE);
            placeholder.setGravity(Gravity.CENTER);
            // A request with npa=1 (consent refused) gets a non-personalized ad.
            Bundle extras = request.getNetworkExtrasBundle(MediationExtrasReceiver.class);
            placeholder.setText(extras != null && "1".equals(extras.getString("npa"))
                    ? "Google ad (non-personalized)" : "Google ad");
            removeAllViews();
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (listener != null) listener.onAdLoaded();
        });
    }

    /**
     * Empty here; the SDK pauses the ad view's extra processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    /** Any thread may call it (the app's ad timers do): the views are cleared on the main thread. */
    public void destroy() {
        destroyed = true;
        new Handler(Looper.getMainLooper()).post(this::removeAllViews);
    }
}
