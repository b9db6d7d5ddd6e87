package com.pubmatic.sdk.openbid.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.common.SdkInstanceProvider;
import com.pubmatic.sdk.common.ui.AdRenderer;
import com.pubmatic.sdk.webrendering.mraid.MraidController;
import com.pubmatic.sdk.webrendering.mraid.MraidView;

/**
 * Factory to create objects of external renders
 */
public class OpenBidViewFactory {

    /**
     * Method to create MRAID view.
     *
     * @param context Context instance of the application
     * @return Object of {@link MraidView}
     */
    @NonNull
    public static AdRenderer createMraidView(@NonNull Context context) {
        MraidController controller = new MraidController(context, "inline");
        controller.setRendererConfig(SdkInstanceProvider.getSdkConfig().getRendererConfig());

        final MraidView mraidView = new MraidView(controller);
        // The base URL follows the same isRequestSecure choice as the bid request endpoint in
        // POBManager.
        mraidView.setBaseUrl(getOpenRtbEndpoint());
        // Start loading view
        mraidView.load();

        // The view is returned with loading already started.
        return mraidView;
    }

    /**
     * Create SDK end point based on the SDK configuration.
     *
     * @return Network end point as String.
     */
    private static String getOpenRtbEndpoint() {
        String dspEndPoint;
        if (SdkInstanceProvider.getSdkConfig().isRequestSecure()) {
            dspEndPoint = "https://ow.pubmatic.com/openrtb/2.5?";
        } else {
            dspEndPoint = "http://ow.pubmatic.com/openrtb/2.5?";
        }
        return dspEndPoint;
    }
}
