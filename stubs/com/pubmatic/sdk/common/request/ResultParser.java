// Stand-in for the PubMatic SDK's result parser type, not the SDK: reads an answer's body into a result.
package com.pubmatic.sdk.common.request;

import androidx.annotation.NonNull;

import org.json.JSONException;

public interface ResultParser<T> {
    @NonNull
    T parse(@NonNull String response) throws JSONException;
}
