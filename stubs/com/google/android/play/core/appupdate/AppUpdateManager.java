// Stand-in for Play Core (com.google.android.play.core.appupdate.AppUpdateManager): a store stand-in
// that answers with AppUpdateManagerFactory.updateAvailability ("no update available" unless a test
// sets it); startUpdateFlowForResult opens the store's page of the app for the caller's result.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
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

    /** The store's page of the app stands in for its update screen, started for the caller's result. */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
            Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) return false;
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())), requestCode);
        return true;
    }
}
