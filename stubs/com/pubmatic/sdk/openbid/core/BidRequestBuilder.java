// Stand-in for the PubMatic SDK's bid request builder, not the SDK. build() makes the request for
// a POBRequest: the endpoint with publisher and profile in its query. Without a request there is
// nothing to build. The device, session and app details the app sets would go into a request body,
// which nothing here reads, so the stand-in keeps none.
package com.pubmatic.sdk.openbid.core;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.models.AppInfo;
import com.pubmatic.sdk.common.models.DeviceInfo;
import com.pubmatic.sdk.common.models.SessionInfo;
import com.pubmatic.sdk.common.network.NetworkRequest;
import com.pubmatic.sdk.common.request.RequestBuilder;

public class BidRequestBuilder implements RequestBuilder {
    private final POBRequest request;
    private final String endpoint;

    public BidRequestBuilder(@Nullable POBRequest request, @NonNull String endpoint, @NonNull Context context) {
        this.request = request;
        this.endpoint = endpoint;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
    }

    public void setSessionInfo(SessionInfo sessionInfo) {
    }

    public void setAppInfo(AppInfo appInfo) {
    }

    @Nullable
    @Override
    public NetworkRequest build() {
        if (request == null) {
            return null;
        }
        return new NetworkRequest(endpoint + "pubId=" + Uri.encode(request.getPublisherId()) + "&profId=" + request.getProfileId());
    }
}
