// Stand-in for the PubMatic SDK's network request, not the SDK: the address and the body to post.
package com.pubmatic.sdk.common.network;

import androidx.annotation.NonNull;

public class NetworkRequest {
    private final String url;
    private final String body;

    public NetworkRequest(@NonNull String url, @NonNull String body) {
        this.url = url;
        this.body = body;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public String getBody() {
        return body;
    }
}
