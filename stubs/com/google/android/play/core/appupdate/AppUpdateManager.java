// Stand-in for Play Core (com.google.android.play.core.appupdate.AppUpdateManager): a store stand-in
// that answers with AppUpdateManagerFactory.updateAvailability ("no update available" unless a test
// sets it); startUpdateFlowForResult starts nothing and answers false.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    private static final String TAG = "AppUpdateManager";

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int availability = AppUpdateManagerFactory.updateAvailability;
        int versionCode = 0;
        if (availability == UpdateAvailability.UPDATE_AVAILABLE
                || availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            // The offered update is one version above the installed one.
            try {
                versionCode = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode + 1;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = 1;
            }
        }
        return new Task<>(new AppUpdateInfo(availability, versionCode));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
            Activity activity, int requestCode) throws IntentSender.SendIntentException {
        Log.i(TAG, "startUpdateFlowForResult type=" + appUpdateType + ", requestCode=" + requestCode
                + ": no store here, nothing started");
        return false;
    }
}
