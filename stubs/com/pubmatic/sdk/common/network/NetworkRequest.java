// Stand-in for the PubMatic SDK's network request, not the SDK: the address to send to.
package com.pubmatic.sdk.common.network;

import androidx.annotation.NonNull;

public class NetworkRequest {
    private final String url;

    public NetworkRequest(@NonNull String url) {
        this.url = url;
    }

    @NonNull
    public String getUrl() {
        return url;
    }
}
