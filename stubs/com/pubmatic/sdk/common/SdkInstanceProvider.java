// Stand-in for the PubMatic SDK's provider of shared instances, not the SDK. It hands out one SDK
// config, one network handler and one each of the device, session and app details.
// The network handler sends nothing off this machine: the default one fails every request; a test
// can put its own in with setNetworkHandler.
package com.pubmatic.sdk.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.models.AppInfo;
import com.pubmatic.sdk.common.models.DeviceInfo;
import com.pubmatic.sdk.common.models.SessionInfo;
import com.pubmatic.sdk.common.network.NetworkHandler;

public final class SdkInstanceProvider {
    private static final SdkConfig sdkConfig = new SdkConfig();
    private static NetworkHandler networkHandler;
    private static DeviceInfo deviceInfo;
    private static SessionInfo sessionInfo;
    private static AppInfo appInfo;

    private SdkInstanceProvider() {
    }

    @NonNull
    public static SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    @NonNull
    public static synchronized NetworkHandler getNetworkHandler(@NonNull Context context) {
        if (networkHandler == null) {
            networkHandler = new NetworkHandler();
        }
        return networkHandler;
    }

    /** Replaces the shared network handler; null brings the default (offline) one back. */
    public static synchronized void setNetworkHandler(@Nullable NetworkHandler handler) {
        networkHandler = handler;
    }

    @NonNull
    public static synchronized DeviceInfo getDeviceInfo(@NonNull Context context) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        return deviceInfo;
    }

    @NonNull
    public static synchronized SessionInfo getSessionInfo(@NonNull Context context) {
        if (sessionInfo == null) {
            sessionInfo = new SessionInfo();
        }
        return sessionInfo;
    }

    @NonNull
    public static synchronized AppInfo getAppInfo(@NonNull Context context) {
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        return appInfo;
    }
}
