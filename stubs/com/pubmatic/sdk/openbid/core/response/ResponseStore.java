// Stand-in for the PubMatic SDK's bid cache, not the SDK: keeps the last bids per request address.
package com.pubmatic.sdk.openbid.core.response;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.common.manager.ResponseCache;
import com.pubmatic.sdk.openbid.core.Bid;

import java.util.HashMap;
import java.util.Map;

public class ResponseStore implements ResponseCache<Map<String, Bid>> {
    private final Map<String, Map<String, Bid>> responses = new HashMap<>();

    @Override
    public synchronized void put(@NonNull String key, @NonNull Map<String, Bid> value) {
        responses.put(key, value);
    }

    @Override
    public synchronized void clear() {
        responses.clear();
    }
}
