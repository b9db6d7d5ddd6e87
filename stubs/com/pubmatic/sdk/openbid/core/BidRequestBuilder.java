// Stand-in for the PubMatic SDK's bid request builder, not the SDK. build() makes the request for
// a POBRequest: the endpoint with publisher and profile in its query, and an OpenRTB-style JSON
// body with the impression, app, device and session. Without a request there is nothing to build.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidRequestBuilder implements RequestBuilder {
    private final POBRequest request;
    private final String endpoint;
    private final Context context;
    private DeviceInfo deviceInfo;
    private SessionInfo sessionInfo;
    private AppInfo appInfo;

    public BidRequestBuilder(@Nullable POBRequest request, @NonNull String endpoint, @NonNull Context context) {
        this.request = request;
        this.endpoint = endpoint;
        this.context = context;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setSessionInfo(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    @Nullable
    @Override
    public NetworkRequest build() {
        if (request == null) {
            return null;
        }
        String url = endpoint + "pubId=" + Uri.encode(request.getPublisherId()) + "&profId=" + request.getProfileId();
        try {
            return new NetworkRequest(url, buildBody().toString());
        } catch (JSONException e) {
            return null;
        }
    }

    private JSONObject buildBody() throws JSONException {
        JSONObject format = new JSONObject().put("w", request.getWidth()).put("h", request.getHeight());
        JSONObject imp = new JSONObject()
                .put("id", "1")
                .put("tagid", request.getAdUnitId())
                .put("secure", endpoint.startsWith("https") ? 1 : 0)
                .put("banner", new JSONObject().put("format", new JSONArray().put(format)));
        JSONObject body = new JSONObject()
                .put("id", sessionInfo != null ? sessionInfo.getSessionId() + "-" + System.currentTimeMillis() : String.valueOf(System.currentTimeMillis()))
                .put("imp", new JSONArray().put(imp))
                .put("ext", new JSONObject().put("wrapper", new JSONObject().put("profile", request.getProfileId())));
        JSONObject app = new JSONObject()
                .put("publisher", new JSONObject().put("id", request.getPublisherId()));
        if (appInfo != null) {
            app.put("bundle", appInfo.getPackageName()).put("ver", appInfo.getVersion());
        }
        body.put("app", app);
        if (deviceInfo != null) {
            body.put("device", new JSONObject()
                    .put("make", deviceInfo.getMake())
                    .put("model", deviceInfo.getModel())
                    .put("os", "Android")
                    .put("osv", deviceInfo.getOsVersion())
                    .put("language", deviceInfo.getLanguage())
                    .put("w", deviceInfo.getScreenWidth())
                    .put("h", deviceInfo.getScreenHeight()));
        }
        if (sessionInfo != null) {
            body.put("user", new JSONObject().put("ext", new JSONObject()
                    .put("session", sessionInfo.getSessionId())
                    .put("sessionStart", sessionInfo.getStartTime())));
        }
        return body;
    }
}
