// Stand-in for the PubMatic SDK's MRAID view, not the SDK: a web view that load() starts on an
// empty page under its base URL (nothing is fetched), marked with the controller's placement type.
package com.pubmatic.sdk.webrendering.mraid;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.common.ui.AdRenderer;

@SuppressLint("ViewConstructor")
public class MraidView extends WebView implements AdRenderer {
    private final MraidController controller;
    private String baseUrl;

    public MraidView(@NonNull MraidController controller) {
        super(controller.getContext());
        this.controller = controller;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void load() {
        String page = "<html><head><meta name=\"mraid-placement\" content=\"" + controller.getPlacementType()
                + "\"/></head><body></body></html>";
        loadDataWithBaseURL(baseUrl, page, "text/html", "UTF-8", null);
    }
}
