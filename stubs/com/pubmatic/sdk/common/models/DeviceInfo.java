// Stand-in for the PubMatic SDK's device details, not the SDK: read from this device.
package com.pubmatic.sdk.common.models;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceInfo {
    private final String make = Build.MANUFACTURER;
    private final String model = Build.MODEL;
    private final String osVersion = Build.VERSION.RELEASE;
    private final String language = Locale.getDefault().getLanguage();
    private final int screenWidth;
    private final int screenHeight;

    public DeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getLanguage() {
        return language;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
