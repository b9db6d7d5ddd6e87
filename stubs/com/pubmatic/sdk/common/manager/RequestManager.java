// Stand-in for the PubMatic SDK's request manager, not the SDK. sendRequest builds the request
// through its RequestBuilder, sends it through its NetworkHandler, parses the answer with its
// ResultParser, keeps the result in its ResponseCache and tells its listener of the result or of
// the failure. A failed send is reported as a failure. After destroy nothing more is reported.
package com.pubmatic.sdk.common.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.network.NetworkHandler;
import com.pubmatic.sdk.common.network.NetworkRequest;
import com.pubmatic.sdk.common.request.RequestBuilder;
import com.pubmatic.sdk.common.request.ResultParser;

import org.json.JSONException;

public class RequestManager<T> {

    /** Hears the result of a request, or why there is none. */
    public interface RequestListener<T> {
        void onSuccess(T data);

        void onFailure(POBError error);
    }

    private final RequestBuilder requestBuilder;
    private final ResultParser<T> resultParser;
    private final ResponseCache<T> responseCache;
    private final NetworkHandler networkHandler;
    private RequestListener<T> listener;

    public RequestManager(@NonNull RequestBuilder requestBuilder, @NonNull ResultParser<T> resultParser,
                          @NonNull ResponseCache<T> responseCache, @NonNull NetworkHandler networkHandler) {
        this.requestBuilder = requestBuilder;
        this.resultParser = resultParser;
        this.responseCache = responseCache;
        this.networkHandler = networkHandler;
    }

    public void setListener(@Nullable RequestListener<T> listener) {
        this.listener = listener;
    }

    public void sendRequest() {
        final NetworkRequest request = requestBuilder.build();
        if (request == null) {
            notifyFailure(new POBError(POBError.INVALID_REQUEST, "Unable to build the request."));
            return;
        }
        networkHandler.sendRequest(request, new NetworkHandler.NetworkListener() {
            @Override
            public void onSuccess(@NonNull String response) {
                T result;
                try {
                    result = resultParser.parse(response);
                } catch (JSONException e) {
                    notifyFailure(new POBError(POBError.INVALID_RESPONSE, "Invalid response: " + e.getMessage()));
                    return;
                }
                responseCache.put(request.getUrl(), result);
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onFailure(@NonNull POBError error) {
                notifyFailure(error);
            }
        });
    }

    public void destroy() {
        listener = null;
        responseCache.clear();
    }

    private void notifyFailure(POBError error) {
        if (listener != null) {
            listener.onFailure(error);
        }
    }
}
