// Stand-in for Amazon Mobile Ads' AdTargetingOptions, not the SDK. Only the members the app calls.
package com.amazon.device.ads;

public class AdTargetingOptions {

    private boolean geoLocation;

    public AdTargetingOptions enableGeoLocation(boolean enable) {
        geoLocation = enable;
        return this;
    }
}
