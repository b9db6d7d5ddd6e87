// Stand-in for the PubMatic SDK's bid request parameters, not the SDK: publisher, profile, ad unit
// and the one ad size asked for.
package com.pubmatic.sdk.openbid.core;

import androidx.annotation.NonNull;

public class POBRequest {
    private final String publisherId;
    private final int profileId;
    private final String adUnitId;
    private final int width;
    private final int height;

    public POBRequest(@NonNull String publisherId, int profileId, @NonNull String adUnitId, int width, int height) {
        this.publisherId = publisherId;
        this.profileId = profileId;
        this.adUnitId = adUnitId;
        this.width = width;
        this.height = height;
    }

    @NonNull
    public String getPublisherId() {
        return publisherId;
    }

    public int getProfileId() {
        return profileId;
    }

    @NonNull
    public String getAdUnitId() {
        return adUnitId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
