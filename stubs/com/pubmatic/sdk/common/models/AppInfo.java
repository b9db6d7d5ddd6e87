// Stand-in for the PubMatic SDK's app details, not the SDK: this app's package name and version.
package com.pubmatic.sdk.common.models;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {
    private final String packageName;
    private final String version;

    public AppInfo(Context context) {
        this.packageName = context.getPackageName();
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }
        this.version = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }
}
