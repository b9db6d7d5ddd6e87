package com.pubmatic.sdk.openbid.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.SdkInstanceProvider;
import com.pubmatic.sdk.common.log.PMLog;
import com.pubmatic.sdk.common.manager.RequestManager;
import com.pubmatic.sdk.common.manager.ResponseCache;
import com.pubmatic.sdk.common.network.NetworkHandler;
import com.pubmatic.sdk.common.request.RequestBuilder;
import com.pubmatic.sdk.common.request.ResultParser;
import com.pubmatic.sdk.openbid.core.response.ResponseParser;
import com.pubmatic.sdk.openbid.core.response.ResponseStore;

import java.util.Map;

/**
 * This is manager class for POB bid requests.
 */
public class POBManager {

    /**
     * Instance of {@link POBRequest} that defines parameters for network request.
     */
    private POBRequest request;

    /**
     * Instance of {@link RequestManager} that will proceed with
     * passed request.
     */
    private final RequestManager requestManager;

    /**
     * Provides information related to {@link Bid} received for
     * network request.
     */
    private ManagerCallback listener;

    /**
     * Callback that provides information on the success or failure to receive the {@link Bid}
     * for the network request made with instance of {@link POBRequest}
     */
    public interface ManagerCallback {

        /**
         * Method would be invoked if parsing bid response is successful.
         *
         * @param adPool {@link Map} object containing key value pair of creative
         *               size and {@link Bid} instance.
         */
        void onBidsReceived(@NonNull Map<String, Bid> adPool);

        /**
         * Method would be invoked if the bid request failed.
         *
         * @param error Failure information.
         */
        void onError(@NonNull POBError error);
    }

    //-----------------------------------------------------------------------------------------------------------------/
    // Initialization methods
    //-----------------------------------------------------------------------------------------------------------------/

    /**
     * Constructor.
     *
     * @param bidRequest Network request containing information related to
     *                   data previously submitted to Open Wrap.
     * @param context    Context instance.
     */
    public POBManager(@NonNull POBRequest bidRequest, @NonNull Context context) {
        // The request must be stored before createRequestManager runs, because
        // createRequestBuilder hands this field to BidRequestBuilder; swapping these lines would
        // build with a null request.
        this.request = bidRequest;
        // Create instance of request manager to perform bid request.
        requestManager = createRequestManager(context);
        // This listener is registered once and forwards to the outer listener field, so results
        // that arrive before setListener, or after destroy, are dropped.
        requestManager.setListener(new BidRequestListener());
    }

    /**
     * Create instance of {@link RequestManager} for handling network request.
     *
     * @param context Context instance.
     * @return Object of {@link RequestManager}
     */
    @NonNull
    private RequestManager createRequestManager(@NonNull Context context) {
        return new RequestManager<>(createRequestBuilder(context), createResponseParser(), createResponseCache(), createNetwork(context));
    }

    /**
     * Create instance of {@link NetworkHandler}.
     *
     * @param context Context instance
     * @return instance that extends {@link NetworkHandler} type.
     */
    @NonNull
    private NetworkHandler createNetwork(@NonNull Context context) {
        // The application context is used here, as for device, session and app info below, rather
        // than the caller's context.
        return SdkInstanceProvider.getNetworkHandler(context.getApplicationContext());
    }

    /**
     * Create instance of {@link RequestBuilder} used to build request URL for passed
     * instance of {@link POBRequest}.
     *
     * @param context Context instance.
     * @return Object of {@link RequestBuilder}
     */
    @NonNull
    private RequestBuilder createRequestBuilder(@NonNull Context context) {
        String endpoint;

        // The scheme is read from the SDK config once, when this manager is built, so a later
        // config change does not affect an existing manager.
        if (SdkInstanceProvider.getSdkConfig().isRequestSecure()) {
            endpoint = "https://ow.pubmatic.com/openrtb/2.5?";
        } else {
            endpoint = "http://ow.pubmatic.com/openrtb/2.5?";
        }

        // Initialize request builder.
        final BidRequestBuilder requestBuilder = new BidRequestBuilder(request, endpoint, context);
        // Set device information
        requestBuilder.setDeviceInfo(SdkInstanceProvider.getDeviceInfo(context.getApplicationContext()));
        // Set session information
        requestBuilder.setSessionInfo(SdkInstanceProvider.getSessionInfo(context.getApplicationContext()));
        // Set app information
        requestBuilder.setAppInfo(SdkInstanceProvider.getAppInfo(context.getApplicationContext()));

        return requestBuilder;
    }

    /**
     * Create response parser object that will parse the JSON response to
     * {@link Map} with key as ad size and value as its {@link Bid}.
     *
     * @return Object of {@link ResponseParser}.
     */
    @NonNull
    private ResultParser createResponseParser() {
        return new ResponseParser();
    }

    /**
     * Create cache store for responses.
     *
     * @return Object that extends from {@link ResponseCache}.
     */
    @NonNull
    private ResponseCache createResponseCache() {
        return new ResponseStore();
    }
    //-----------------------------------------------------------------------------------------------------------------/
    // Destroy
    //-----------------------------------------------------------------------------------------------------------------/

    /**
     * Release the referenced objects to avoid memory leaks.
     */
    public void destroy() {
        // After destroy, requestBids takes the invalid-request branch, and with the listener
        // cleared no error is delivered.
        listener = null;
        if (requestManager != null)
            requestManager.destroy();
        request = null;
    }

    //-----------------------------------------------------------------------------------------------------------------/
    // Public methods
    //-----------------------------------------------------------------------------------------------------------------/

    /**
     * Set interface to notify for events.
     *
     * @param listener listener of type {@link ManagerCallback}
     */
    public void setListener(@Nullable ManagerCallback listener) {
        this.listener = listener;
    }

    /**
     * Method to get current request.
     *
     * @return In-memory instance of {@link POBRequest}
     */
    @Nullable
    public POBRequest getRequest() {
        return request;
    }

    /**
     * This method creates network request and fetch the response
     * to return {@link Bid} instance for passed request instance.
     */
    public void requestBids() {
        // Make sure current request is valid
        if (request != null) {
            // The request is null only after destroy, or if null was passed to the constructor
            // despite the annotation.
            requestManager.sendRequest();
        } else {
            PMLog.warn("POBManager", "Provided instance of POBRequest is invalid.");
            if (listener != null) {
                // This error is raised within the requestBids call itself, before any network
                // work.
                listener.onError(new POBError(POBError.INVALID_REQUEST, "Provided instance of POBRequest is invalid."));
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------/
    // Inner classes
    //-----------------------------------------------------------------------------------------------------------------/

    /**
     * Listener to get notified with success or failure to get {@link Bid}
     * for request passed to {@link RequestManager}
     */
    private class BidRequestListener implements RequestManager.RequestListener {

        /**
         * Method would be invoked if parsing bid response is successful.
         *
         * @param data {@link Map} object containing key value pair of creative
         *             size and {@link Bid} instance.
         */
        @Override
        public void onSuccess(Object data) {
            // Only the cast to Map is checked at runtime, so a non-Map result throws
            // ClassCastException here. Wrong key or value types surface later, in the listener.
            onBidsReady((Map<String, Bid>) data);
        }

        /**
         * Bids are logged even when no listener is set, and the map is passed on as received.
         */
        public void onBidsReady(@NonNull Map<String, Bid> adPool) {
            PMLog.debug("POBManager", "Ready to share PM Wrapper bid");
            if (listener != null) {
                listener.onBidsReceived(adPool);
            }
        }

        /**
         * Method would be invoked if the bid request failed.
         *
         * @param error Failure information.
         */
        @Override
        public void onFailure(POBError error) {
            // A null error is ignored, so the caller gets no callback at all for that failure.
            if (error != null) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }
    }

}
