// Stand-in for the PubMatic SDK's request builder type, not the SDK: makes the network request to send.
package com.pubmatic.sdk.common.request;

import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.network.NetworkRequest;

public interface RequestBuilder {
    /** The request to send, or null when none can be built. */
    @Nullable
    NetworkRequest build();
}
