// Stand-in for the PubMatic OpenBid SDK's application info model (obfuscated name c_2), not the SDK.
// Only the member the app calls: a(URL) sets the app's store URL.
package com.pubmatic.sdk.common.models;

import java.net.URL;

public class c_2 {

    private URL storeUrl;

    public void a(URL storeUrl) {
        this.storeUrl = storeUrl;
    }
}
