// Stand-in for the PubMatic SDK's bid request parameters, not the SDK: the publisher and profile that
// the request's address carries.
package com.pubmatic.sdk.openbid.core;

import androidx.annotation.NonNull;

public class POBRequest {
    private final String publisherId;
    private final int profileId;

    public POBRequest(@NonNull String publisherId, int profileId) {
        this.publisherId = publisherId;
        this.profileId = profileId;
    }

    @NonNull
    public String getPublisherId() {
        return publisherId;
    }

    public int getProfileId() {
        return profileId;
    }
}
