// Stand-in for the PubMatic SDK's response cache type, not the SDK: keeps the last result per request address.
package com.pubmatic.sdk.common.manager;

import androidx.annotation.NonNull;

public interface ResponseCache<T> {
    void put(@NonNull String key, @NonNull T value);

    void clear();
}
