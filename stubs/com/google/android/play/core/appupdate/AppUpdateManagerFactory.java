// Stand-in for Play Core (com.google.android.play.core.appupdate.AppUpdateManagerFactory). The one
// switch of the store stand-in is updateAvailability: "no update available" unless a test sets it
// (to a com.google.android.play.core.install.model.UpdateAvailability value).
// A registry serves Play Core, but the app store's update service behind it is not here and not rebuilt; nothing reaches off the machine.
package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateManagerFactory {
    /** What every AppUpdateManager answers; tests may set it. */
    public static volatile int updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context);
    }
}
