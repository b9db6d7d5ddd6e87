// Stand-in for the PubMatic SDK's network handler, not the SDK. It sends nothing off this machine:
// every request fails with a network error. A test that needs an answer subclasses it and gives
// the subclass to SdkInstanceProvider.setNetworkHandler.
package com.pubmatic.sdk.common.network;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.common.POBError;

public class NetworkHandler {

    /** Hears the answer of one request: its body, or why there is none. */
    public interface NetworkListener {
        void onSuccess(@NonNull String response);

        void onFailure(@NonNull POBError error);
    }

    public void sendRequest(@NonNull NetworkRequest request, @NonNull NetworkListener listener) {
        listener.onFailure(new POBError(POBError.NETWORK_ERROR, "No network available for " + request.getUrl()));
    }
}
