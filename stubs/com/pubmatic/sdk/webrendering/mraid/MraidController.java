// Stand-in for the PubMatic SDK's MRAID controller, not the SDK: holds the context, the placement
// type ("inline" or "interstitial") and the renderer config of one MRAID view.
package com.pubmatic.sdk.webrendering.mraid;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.common.RendererConfig;

public class MraidController {
    private final Context context;
    private final String placementType;
    private RendererConfig rendererConfig;

    public MraidController(@NonNull Context context, @NonNull String placementType) {
        this.context = context;
        this.placementType = placementType;
    }

    public void setRendererConfig(RendererConfig rendererConfig) {
        this.rendererConfig = rendererConfig;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getPlacementType() {
        return placementType;
    }
}
